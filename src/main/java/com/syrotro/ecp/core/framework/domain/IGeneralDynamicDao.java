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
 * findByExample pages by offset and rowNum, while findAll and findAllWithPremission take pageNo
 * and pageSize.
 */
public interface IGeneralDynamicDao<PO extends DynamicEntity> extends IDao{
	/**
	 * 动态Entity存储
	 * @param po
	 */
	public void persist(PO po);
	
	/**
	 * 动态Entity存储
	 * @param pos
	 */
	public void persist(Collection<PO> pos);
	
	/**
	 * 存储
	 * @param po
	 */
	public void update(PO po);
	
	/**
	 * 存储
	 * @param pos
	 */
	public void update(Collection<PO> pos);
	
	

	/**
	 * 删除实体
	 * @param po
	 */
	public void delete(PO po);
	
	/**
	 * 删除实体集合
	 * @param pos
	 */
	public void delete(Collection<PO> pos);
	
	
	/**
	 * 根据主键删除实体
	 * @param entityClass
	 * @param primaryKey
	 */ 
	public void delete(Class<PO> entityClass,Serializable primaryKey);
	
	
	/**
	 * 根据主键删除实体
	 * @param primaryKeys
	 */
	public void deleteByPrimaryKeys(String entityName, List<? extends Serializable> primaryKeys);
	
	/**
	 * 根据属性值删除实体
	 * @param propertyName
	 * @param propertyKeys
	 */
	public void deleteByPropertyKeys(String entityName, String propertyName, List<? extends Serializable> propertyKeys);
	
	public List<PO> findAll(String entityName, int pageNo, int pageSize);
	
	/**
	 * The second String is named functionName, not domainName as in the role methods of the same
	 * name.
	 */
	public List<PO> findAllWithPremission(String entityName, String functionName, int pageNo, int pageSize);
	
	/**
	 *根据实体查询数据
	 * @param example
	 * @param offset
	 * @param rowNum
	 * @return
	 */
	public List<PO> findByExample(PO example,int offset, int rowNum);
	
	/**
	 * 根据主键查询实体
	 * @param entityClass
	 * @param primaryKey
	 * @return
	 */
	public PO find(Class<PO> entityClass,Serializable primaryKey);
	
	/**
	 * An argument declared as HashMap matches both this overload and delete(String, Map), because
	 * HashMap is also Serializable, so the call fails to compile. Declare it as Map to pick the
	 * filter version. The same holds for the two find overloads taking an entityName.
	 */
	public void delete(String entityName, Serializable primaryKey);
	
	public void delete(String entityName, Map<String,Object> filter);
	
	/**
	 * 查询实体
	 * @param entityName
	 * @param primaryKey
	 * @return
	 */
	public PO find(String entityName, Serializable primaryKey);
	
	/**
	 * 查询实体对象
	 * @param entityName
	 * @param filter
	 * @return
	 */
	public PO find(String entityName,Map<String,Object> filter);
	
	/**
	 * 根据主键查询信息
	 * @param entityName
	 * @param pkids
	 * @return
	 */
	public List<PO> findByPrimaryKeys(String entityName,List<? extends Serializable> pkids);
	
	/**
	 * 根据属性名 广泛集合信息
	 * @param entityName
	 * @param propertyName
	 * @param propertyKeys
	 * @return
	 */
	public List<PO> findByPropertyKeys(String entityName,String propertyName,List<? extends Serializable> propertyKeys);
	
	/**
	 * 根据多属性值MAP查询信息集合
	 * @param entityName
	 * @param keyMaps
	 * @return
	 */
	public List<PO> findByMultiKeys(String entityName,List<Map<String,Object>> keyMaps);
	
	/**
	 * Returns IPersistObject, not PO, so callers that need the entity type must cast the result.
	 */
	public IPersistObject merge(PO entity);
	
	public void evict(PO entity);
	
	/**
	 * 获取hibernate操作的对象（慎用）
	 * @param callBack
	 * @return
	 */
	public Object doInHibernate(String entityName,IHibernateCallBack callBack);
	
	
	/**
     * 增加Filter
     */
	void addFilter(HibernateFilterEntity ... filters);

    /**
     * 移除Filter
     * @param filterNames
     */
	void removeFilter(String ... filterNames);
}
