/*
 * A generic CRUD REST base. Subclasses fix the value-object type and the id type and get two
 * autowired services: SERVICE for writes and QUERYSERVICE for reads. Add, update and delete
 * endpoints pass their work to SERVICE's save and delete; the find endpoints read through
 * QUERYSERVICE. The two paged endpoints turn their string filter, sort, page and fields parameters
 * into a Pageable and an example object through the shared QueryBuilder.INSTANCE, then search
 * either by that example or over all records.
 */
package com.syrotro.ecp.core.web.ctrl;

import com.syrotro.ecp.core.service.context.IContext;
import com.syrotro.ecp.core.service.context.IQueryContext;
import com.syrotro.ecp.core.service.dataaccess.query.QueryBuilder;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

public abstract class AbstractController<VO extends IValueObject, ID extends Serializable, SERVICE extends IContext<VO, ID>,QUERYSERVICE extends IQueryContext<VO,ID>> implements IController {
	
	/**
	 * Spring resolves this field by the concrete SERVICE type of each subclass, so a matching bean
	 * has to exist in the context.
	 */
	@Autowired
	private SERVICE service;
	
	@Autowired
	private QUERYSERVICE queryService;

	protected SERVICE getService() {
		return service;
	}
	
	protected QUERYSERVICE getQueryService() {
		return queryService;
	}

	/**
	 * add and update both call save, so the two routes behave the same; whether a record is
	 * inserted or changed is left to the service.
	 */
	@PostMapping("/add")
	public VO add(@RequestBody VO vo) {
		return getService().save(vo);
	}
	
	@PostMapping("/addList")
	public Iterable<VO> addList(@RequestBody List<VO> voList) {
		return getService().save(voList);
	}
	
	@PostMapping("/update")
	public VO update(@RequestBody VO vo) {
		return getService().save(vo);
	}
	
	@PostMapping("/updateList")
	public Iterable<VO> updateList(@RequestBody List<VO> voList) {
		return getService().save(voList);
	}
	
	@PostMapping("/delete")
	public void delete(@RequestBody VO vo) {
		getService().delete(vo);
	}
	
	@PostMapping("/deleteList")
	public void deleteList(@RequestBody List<VO> voList) {
		getService().delete(voList);
	}
	
	@PostMapping("/deleteById")
	public void deleteById(@RequestParam(name = "id")ID id) {
		getService().delete(id);
	}
	
	@PostMapping("/deleteByIdList")
	public void deleteByIdList(@RequestBody List<ID> ids) {
		// Loads the records for the given ids through the query service, then hands those loaded
		// records, not the ids, to the write service's delete.
		getService().delete(getQueryService().findAll(ids));
	}
	
	@GetMapping("/find")
	public VO find(@RequestParam(name = "id")ID id) {
		return getQueryService().findOne(id);
	}
	
	@GetMapping("/findList")
	public Iterable<VO> findList(@RequestParam(name = "ids")List<ID> ids) {
		return getQueryService().findAll(ids);
	}
	
	@GetMapping("/findListWithPage")
	public Iterable<VO> findListWithPage(
			@RequestParam(name="filter",required=false) String filter,
			@RequestParam(name="sort",required=false) String sort,
			@RequestParam(name="page",required=false) String page,
			@RequestParam(name="fields",required=false) String fields) {
		Pageable pageable = QueryBuilder.INSTANCE.buildPage(page,sort);
		VO example = QueryBuilder.INSTANCE.buildVO(this.getClass(),filter,fields);
		// When buildVO returns QueryBuilder's NULL_OBJECT marker, there is no example and the page
		// runs over all records; otherwise only records matching the example are paged.
		if(QueryBuilder.INSTANCE.NULL_OBJECT.equals(example)) {
			return getQueryService().findAll(pageable);
		}else {
			return getQueryService().findAll(example, pageable);
		}
	}
	
	@GetMapping("/findTop1000")
	public Iterable<VO> findTop1000(
			@RequestParam(value="filter",required=false) String filter,
			@RequestParam(value="sort",required=false) String sort,
			@RequestParam(name = "fields", required = false) String fields) {
		// The fixed page string asks buildPage for page 0 with 1000 rows, so at most the first
		// 1000 rows, in the requested sort, are returned.
		String page = "pageNo:0,pageSize:1000";
		Pageable pageable = QueryBuilder.INSTANCE.buildPage(page,sort);
		VO example = QueryBuilder.INSTANCE.buildVO(this.getClass(),filter,fields);
		if(QueryBuilder.INSTANCE.NULL_OBJECT.equals(example)) {
			return getQueryService().findAll(pageable);
		}else {
			return getQueryService().findAll(example, pageable);
		}
	}
	
}
