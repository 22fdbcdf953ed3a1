/*
 * Persists and loads CommonDynamicEntity objects through a Hibernate template, with an SQL
 * template also reachable by subclasses. Both templates can be injected through setters. Otherwise
 * they are fetched on first use, from the OSGi service registry and from DBUtil, and a
 * DynamicEntityException is thrown if none is found. Methods taking classId and typeId turn the
 * pair into an entity name with DynamicEntityUtil and work by that name; findAll and findByFilters
 * build HQL text from it.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Dao;
import com.syrotro.ecp.core.framework.annotations.OSGiService;
import com.syrotro.ecp.core.framework.functor.exception.DynamicEntityException;
import com.syrotro.ecp.core.framework.tool.DynamicEntityUtil;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.service.entity.CommonDynamicEntity;
import com.syrotro.ecp.service.tool.DBUtil;
import com.syrotro.ecp.service.tool.OSGiUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Dao
@Repository
@OSGiService
public class DynamicCommonDAO implements IDynamicCommonDAO {
	
	private IHibernateTemplate hibernateTemplate;
	private ISQLTemplate sqlTemplate;
	
	public DynamicCommonDAO(){
	}
	
	public String getEntityName() {
		return null;
	}

	protected IHibernateTemplate getHibernateTemplate(){
		// The fetched template is cached in the field, so the lookup runs once unless a setter
		// replaces it. A failed lookup leaves the field null and is retried on the next call.
		if(hibernateTemplate == null){
			hibernateTemplate = (IHibernateTemplate)OSGiUtil.getService(IHibernateTemplate.class.getName());
			if(hibernateTemplate ==null){
				throw new DynamicEntityException("获取数据库访问组件异常");
			}
		}
		return hibernateTemplate;
	}
	
	public void setHibernateTemplate(IHibernateTemplate hibernateTemplate){
		this.hibernateTemplate = hibernateTemplate;
	}
	
	protected ISQLTemplate getSqlTemplate() {
		// Same lazy caching as the Hibernate template, fetched from DBUtil instead of the
		// registry.
		if(sqlTemplate == null){
			sqlTemplate =DBUtil.getSqlTemplate();
			if(null == sqlTemplate){
				throw new DynamicEntityException("获取数据库访问组件异常");
			}
		}
		return sqlTemplate;
	}

	public void setSqlTemplate(ISQLTemplate sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}

	@Override
	public void add(CommonDynamicEntity dynamicEntity) {
		getHibernateTemplate().persist(dynamicEntity);
	}

	@Override
	public void addAll(List<CommonDynamicEntity> dynamicEntities) {
		getHibernateTemplate().saveAllEntity(dynamicEntities);
	}

	@Override
	public void update(CommonDynamicEntity dynamicEntity) {
		getHibernateTemplate().update(dynamicEntity);
	}

	@Override
	public void updateAll(List<CommonDynamicEntity> dynamicEntities) {
		getHibernateTemplate().updateAllEntity(dynamicEntities);
	}

	@Override
	public void delete(CommonDynamicEntity dynamicEntity) {
		getHibernateTemplate().delete(dynamicEntity);
	}

	@Override
	public void deleteAll(List<CommonDynamicEntity>  dynamicEntities) {
		getHibernateTemplate().deleteAllEntity(dynamicEntities);
	}

	@Override
	public void deleteByKey(String classId, String typeId,
			Serializable primaryKey) {
		// The pair is turned into an entity name, and the template deletes the row of that name
		// with the given key.
		String currentEntityName = DynamicEntityUtil.getEntityName(classId,typeId);
		getHibernateTemplate().delete(currentEntityName,primaryKey);
	}

	@Override
	public void deleteByKeyMap(String classId, String typeId,
			Map<String, Object> keys) {
		String currentEntityName = DynamicEntityUtil.getEntityName(classId,typeId);
		getHibernateTemplate().delete(currentEntityName,keys);
	}

	@Override
	public CommonDynamicEntity find(String classId, String typeId,
			Serializable primaryKey) {
		String currentEntityName = DynamicEntityUtil.getEntityName(classId,typeId);
		return (CommonDynamicEntity)getHibernateTemplate().find(currentEntityName,primaryKey);
	}

	@Override
	public CommonDynamicEntity findByKeyMap(String classId, String typeId,Map<String,Object> keys) {
		String currentEntityName = DynamicEntityUtil.getEntityName(classId,typeId);
		return (CommonDynamicEntity)getHibernateTemplate().find(currentEntityName,keys);
	}

	@Override
	public List<CommonDynamicEntity> findAll(String classId, String typeId,int page,int pageSize) {
		String currentEntityName = DynamicEntityUtil.getEntityName(classId,typeId);
		// page and pageSize are passed to the template unchanged.
		return getHibernateTemplate().findByHQL("from "+currentEntityName,page,pageSize,CommonDynamicEntity.class);
	}
	
	@Override
	public List<CommonDynamicEntity> findByExample(String classId, String typeId, CommonDynamicEntity example,int page,int pageSize) {
		// classId and typeId are not used; the example entity alone decides what is queried.
		return getHibernateTemplate().findByExample(example,page,pageSize);
	}

	@Override
	public List<CommonDynamicEntity> findByFilters(String classId, String typeId, String filters, int page, int pageSize) {
		String currentEntityName = DynamicEntityUtil.getEntityName(classId,typeId);
		StringBuilder hql = new StringBuilder();
		// filters is appended as given after " where ", so it must be a complete HQL condition.
		// For entity name Foo and filters "code = 'A'", the query is " from Foo where code = 'A'".
		hql.append(" from ").append(currentEntityName).append(" where ").append(filters);
		return getHibernateTemplate().findByHQL(hql.toString(), page, pageSize,CommonDynamicEntity.class);
	}

}
