package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.dataaccess.HibernateFilterEntity;
import com.syrotro.ecp.service.dataaccess.IDao;
import com.syrotro.ecp.service.dataaccess.IHibernateCallBack;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.model.IPersistObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * BODao接口 
 * <br>类描述：动态业务接口
 */
public interface IGeneralBizDynamicDao<PO extends DynamicEntity> extends IDao {

	/**添加一个实体对象*/
	void persist(PO po);
	
	/**添加实体对象列表*/
	void persist(Collection<PO> pos);
	
	/**更新一个实体对象*/
	void update(PO po);
	
	/**更新一个实体对象列表*/
	void update(Collection<PO> pos) ;
	
	/**删除一个对象实体*/
	void delete(PO po);
	
	/**删除实体对象列表*/
	void delete(Collection<PO> pos);
	
	/**
	 * 根据主键删除数据
	 * @param  entityClass具体实体类型
	 * @param  id主键值
	 */
	 void delete(Class<PO> entityClass, Serializable id) ;
	
	/**
	 * 删除指定Id列表的实体
	 * @param entityName实体名
	 * @param ids实体唯一id列表
	 */
	void deleteByPrimaryKeys(String entityName, List<? extends Serializable> ids);
	
	 /**
	 * 根据属性及属性值删除实体列表
	 * @param entityName实体名
	 * @param propertyName属性
	 * @param values属性值
	 */
	void deleteByPropertyKeys(String entityName, String propertyName, List<? extends Serializable> values);
	
	/**
	 * 获取指定id对象
	 * @param entityClass 实体类型
	 * @param id POid
	 */
	PO find(Class<PO> entityClass,Serializable id) ;
	
	/**
	 * 删除指定id对象
	 * @param entityName 实体名
	 * @param id POid
	 */
	void delete(String entityName,Serializable id) ;
	
	/**
	 * 根据多个字段删除
	 * @param entityName
	 * @param keyMap
	 */
	void delete(String entityName,Map<String, Object> keyMap);
	
	/**
	 * 查询指定id对象
	 * @param entityName 实体所在工程内类型实体作用域
	 * @param id POid
	 * @return
	 */
	PO find(String entityName,Serializable id) ;
	
	/**
	 * 根据多个字段查询
	 * @param entityName
	 * @param keyMap查询条件，key为实体字段，value对应该字段值
	 * @return
	 */
	public PO find(String entityName,Map<String, Object> keyMap);
	/**
	 * 查询指定id对象列表
	 * @param entityName 实体所在工程内类型实体作用域
	 * @param ids 主键列表
	 * @return
	 */
	List<PO> findByPrimaryKeys(String entityName,List<? extends Serializable> ids);
	
	/**
	 * 根据属性名查询数据列表
	 * @param entityName 实体所在工程内类型实体作用域
	 * @param propertyName 属性名
	 * @param values 类型约束由具体业务实现保证
	 * @return
	 */
	List<PO> findByPropertyKeys(String entityName,String propertyName, List<? extends Serializable> values);
	
	/**
	 * Hibernate获取对象合并到当前处于session中
	 * @param po
	 * @return po
	 */
	IPersistObject merge(PO po);
	
	/**
	 * 将实体对象从session中移除
	 * @param po 实体对象
	 */
	void evict(PO po);
	
	/**
	 * 在hibernate中进行调用
	 * @param methodName 方法名称
	 * @param action 回调接口
	 */
	Object doInHibernate(String methodName,IHibernateCallBack action);
	
	/**
	 * hibernate中添加过滤器
	 * @param entity
	 */
	void addFilter(HibernateFilterEntity... entity);
	
	/**
	 * hibernate中去除过滤器
	 * @param names
	 */
	void removeFilter(String... names);

	/**
	 * 查询全部数据并分页
	 * @param entityName
	 * @return
	 */
	List<PO> findAll(String entityName, int pageIndex, int pageSize);
	
	/**
	 * 根据hql进行查询
	 * @param entityName
	 * @param hql
	 * @return
	 */
	List<PO> findAllWithPremission(String entityName, String hql, int pageIndex, int pageSize);
	/**
	 * 通过example进行查询
	 * @param example
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<PO> findByExample(PO example, int pageIndex, int pageSize);

	/**
	 * 在hibernate中根据多个字段筛选
	 * @param entityName
	 * @param keyMaps
	 * @return
	 */
	List<PO> findByMultiKeys(String entityName,List<Map<String, Object>> keyMaps);
}
