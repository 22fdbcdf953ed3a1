/*
 * Reads persistent objects through an injected DAO and converts them to value objects with a
 * transfer that subclasses can replace by overriding getTransfer. Each query calls the repository
 * and maps the results, keeping page totals when a page is returned. Example queries turn the VO
 * into a PO and match it with a lazily built matcher that skips version and gid and treats zero or
 * false primitives as unset.
 */
package com.syrotro.ecp.core.service.context.impl;

import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;
import com.syrotro.ecp.core.service.context.IQueryContext;
import com.syrotro.ecp.core.service.dataaccess.query.QueryBuilder;
import com.syrotro.ecp.core.service.dataaccess.query.ValueObject;
import com.syrotro.ecp.core.service.model.transfer.AbstractModelTransfer;
import com.syrotro.ecp.core.service.model.transfer.GeneralTransfer;
import com.syrotro.ecp.framework.dao.IGeneralDao;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 查询上下文基类，通过DAO查询持久对象并转换为值对象返回
 * 
 * @param <VO>
 * @param <PO>
 * @param <ID>
 * @param <DAO>
 */
@Transactional(propagation = Propagation.SUPPORTS)
public abstract class AbstractQueryContext<VO extends IValueObject, PO extends IPersistObject, ID extends Serializable, DAO extends IGeneralDao<PO, ID>> implements IQueryContext<VO, ID> {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Injected by the subclass's DAO type; code reads it only through getRepository, so subclasses
	 * can swap it.
	 */
	@Autowired
	private DAO repository;
	/**
	 * 获取对像转换器，需要自定义转换时重写此方法
	 * 
	 * @return 默认为GeneralTransfer
	 */
	protected AbstractModelTransfer<VO, PO> getTransfer() {
		return defaultTransfer;
	}

	protected DAO getRepository() {
		return repository;
	}

	@SuppressWarnings("unchecked")
	public VO findOne(ID id) {
		PO po = getRepository().findOne(id);
		if (po != null) {
			return getTransfer().toVO(po);
		}
		return null;
	}

	public boolean exists(ID id) {
		return getRepository().exists(id);
	}

	public List<VO> findAll() {
		// Asks QueryBuilder for page 0 of 2000 rows, so at most 2000 records come back however
		// many exist.
		Pageable pageable = QueryBuilder.INSTANCE.buildPage("pageNo:0,pageSize:2000");
		Page<PO> page = getRepository().findAll(pageable);
		List<PO> poList = page.getContent();
		return getTransfer().toVO(poList);
	}

	public List<VO> findAll(List<ID> ids) {
		return getTransfer().toVO(getRepository().findAll(ids));
	}

	public long count() {
		return getRepository().count();
	}
	
	public List<VO> findAll(Sort sort) {
		// Same 2000-row cap, ordered by the given sort before the page is cut.
		Pageable pageable = QueryBuilder.INSTANCE.buildPage("pageNo:0,pageSize:2000", sort);
		Page<PO> page = getRepository().findAll(pageable);
		List<PO> poList = page.getContent();
		return getTransfer().toVO(poList);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Page<VO> findAll(Pageable pageable) {
		Page<PO> poPage = getRepository().findAll(pageable);
		List<PO> poList = poPage.getContent();
		List<VO> voList = getTransfer().toVO(poList);
		// Wraps the converted list with the caller's pageable and the PO page's total, so page
		// counts still describe the whole result.
		return new PageImpl(voList, pageable, poPage.getTotalElements());
	}

	/**
	 * Built once by getMatcher and then reused; volatile lets other threads see the finished
	 * matcher.
	 */
	private volatile ExampleMatcher matcherIgnoreOpVersion;
	
	protected ExampleMatcher getMatcher() {
		if (matcherIgnoreOpVersion == null) {
			ExampleMatcher matcher = ExampleMatcher.matching().withIgnorePaths(new String[] { "opVersion", "gid" });
			// Takes the PO class from the subclass's type arguments: the first if it is an
			// AbstractBusinessObject, otherwise the second.
			Class<?> poCls = ClassUtil.getAcutalGenericType(this.getClass(), 0);
			if (!AbstractBusinessObject.class.isAssignableFrom(poCls)) {
				poCls = ClassUtil.getAcutalGenericType(this.getClass(), 1);
			}
			// Only fields declared on that class are examined, so inherited primitive fields get
			// no transformer.
			Field[] fields = poCls.getDeclaredFields();
			for (Field f : fields) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isFinal(m)) {
					continue;
				}
				String fieldName = f.getName();
				String fieldTypeName = f.getType().getName();
				// 基本类型的默认值不作为查询条件
				if ("int".equals(fieldTypeName) || "short".equals(fieldTypeName) || "long".equals(fieldTypeName)) {
					// A primitive int, short or long of 0 becomes null, which the matcher ignores,
					// so an unset field adds no condition; a search for 0 itself is dropped the
					// same way.
					matcher = matcher.withTransformer(fieldName, new ExampleMatcher.PropertyValueTransformer() {
						public Object convert(Object paramObject) {
							if ("0".equals(String.valueOf(paramObject))) {
								return null;
							} else {
								return paramObject;
							}
						}
					});
				} else if ("boolean".endsWith(fieldTypeName)) {
					// Likewise false on a primitive boolean is dropped, so only true narrows the
					// query.
					matcher = matcher.withTransformer(fieldName, new ExampleMatcher.PropertyValueTransformer() {
						public Object convert(Object paramObject) {
							if ("false".equals(String.valueOf(paramObject))) {
								return null;
							} else {
								return paramObject;
							}
						}
					});
				}
			}
			matcherIgnoreOpVersion = matcher;
		}
		return matcherIgnoreOpVersion;
	}
	
	/**
	 * Example查询，是用vo的字段查询
	 */
	public List<VO> findAll(VO vo) {
		PO po = getTransfer().toPO(vo);
		Example<PO> example = Example.of(po, getMatcher());
		// The cast requires the repository to be a SimpleJpaRepository; unlike the sorted and
		// paged forms, no display field list reaches the transfer.
		return getTransfer().toVO(((SimpleJpaRepository)getRepository()).findAll(example));
	}
	
	/**
	 * Example查询
	 */
	public List<VO> findAll(VO vo, Sort sort) {
		PO po = getTransfer().toPO(vo);
		return getTransfer().toVO(((SimpleJpaRepository)getRepository()).findAll(Example.of(po, getMatcher()), sort), getDisplayFields(vo));
	}
	
	/**
	 * Example查询
	 */
	public Page<VO> findAll(VO vo, Pageable pageable) {
		PO po = getTransfer().toPO(vo);
		Page<PO> poPage = getRepository().findAll(Example.of(po, getMatcher()), pageable);
		List<PO> poList = poPage.getContent();
		List<VO> voList = getTransfer().toVO(poList, getDisplayFields(vo));
		return new PageImpl(voList, pageable, poPage.getTotalElements());
	}
	
	private String[] getDisplayFields(VO vo) {
		String[] includeProperties = null;
		//前台指定返回字段
		if (vo instanceof ValueObject) {
			ValueObject inner = (ValueObject) vo;
			String fields = inner.getFields();
			// A null or empty string leaves null for the transfer; "name,code" splits into two
			// names, and spaces after commas are kept.
			if (fields != null && fields.length() > 0) {
				includeProperties = fields.split(",");
			}
		}
		return includeProperties;
	}
	
	private AbstractModelTransfer<VO, PO> defaultTransfer = new GeneralTransfer<VO, PO>();
}
