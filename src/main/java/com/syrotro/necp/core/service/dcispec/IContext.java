package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.domain.IDoMainContext;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.necp.core.service.function.Optional;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * Domain context of the JPA models M keyed by ID: writes, finds and paged queries (GeneralContext is the base
 * implementation; it is the source of the data-access events).
 */
public interface IContext<M extends IDataModel, ID extends Serializable> extends IDoMainContext {

	void add(M model);

	/** Adds the model and returns its property retPropName (null when no name is given). */
	ID addAndReturn(M model, String retPropName);

	long addList(List<M> modelList);

	List<ID> addListAndReturn(List<M> modelList, String retPropName);

	long update(M model);

	long updateList(List<M> modelList);

	long delete(M model);

	long deleteByKey(ID key);

	long deleteList(List<M> modelList);

	void save(M model);

	void saveList(List<M> modelList);

	/** The model of key, or a new model when there is none. */
	Optional<M> findOrNew(ID key);

	Optional<M> find(ID key);

	boolean exists(ID key);

	List<M> findAll(Iterable<ID> ids);

	Optional<M> findOne(Specification<M> spec);

	Page<M> findWithPage(Specification<M> spec, Pageable pageable);

	long count(Specification<M> spec);

	Page<M> findAll(Pageable pageable);

	List<M> findTop1000(Map<String, Object> filter, String sort, String dsc);

	PageModel<M> findListWithPage(Map<String, Object> filter, int page, int pageSize, String sort, String dsc);

	List<M> findOnePageData(Specification<M> spec, Pageable pageable);

	List<M> findListOnePageData(Map<String, Object> filter, int page, int pageSize, String sort, String dsc);
}
