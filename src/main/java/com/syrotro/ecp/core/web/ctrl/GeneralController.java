/*
 * A generic REST base that maps HTTP verbs onto an autowired domain context: POST adds, PUT
 * updates, DELETE removes and GET reads by path id, each with single-object and list forms. Every
 * handler passes null as the context's first argument and returns whatever the context returns.
 */
package com.syrotro.ecp.core.web.ctrl;

import com.syrotro.ecp.core.framework.domain.IGenDomainContext;
import com.syrotro.ecp.core.framework.domain.IGenDomainRole;
import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

public abstract class GeneralController<BO extends AbstractBusinessObject,ID extends Serializable,Role extends IGenDomainRole<BO>, Context extends IGenDomainContext<BO,Role>> implements IController {
	
	@Autowired
	private Context context;

	protected Context getContext() {
		return context;
	}
	
	/**
	 * The empty mapping means a POST to the controller's base path adds one object, while POST
	 * /create adds a list.
	 */
	@PostMapping("")
	public void addOne(@RequestBody BO model) {
		getContext().add(null,model);
	}

	@PostMapping("/create")
	public void post(@RequestBody List<BO> modelList) {
		getContext().addList(null, modelList);
	}

	/**
	 * Returns the int reported by the context's update without change.
	 */
	@PutMapping("")
	public int updateOne(@RequestBody BO model) {
		return getContext().update(null,model);
	}

	@PutMapping("/update")
	public int put(@RequestBody List<BO> modelList) {
		return getContext().updateList(null, modelList);
	}

	@DeleteMapping("/{id}")
	public void deleteById(@PathVariable ID id) {
		getContext().deleteByKey(null, id);
	}

	@DeleteMapping("")
	public int deleteOne(@RequestBody BO model) {
		return getContext().delete(null, model);
	}

	@DeleteMapping("/delete")
	public int deleteMany(@RequestBody List<BO> modelList) {
		return getContext().deleteList(null, modelList);
	}

	@GetMapping("/{id}")
	public BO findOne(@PathVariable ID id) {
		// The result of findOrNew is cast to BO without a type check.
		return (BO) getContext().findOrNew(null,id);
	}
	
}
