/*
 * Persists and deletes the child tables of a main value object. Persisting reads each named child
 * list from the main object and picks a sample element, a live one or else a deleted one, to find
 * its Topic classId and typeId. It then hands the whole list to the topic's manager context, or to
 * a simple context built from those ids. Deleting builds one HQL bulk delete per child property,
 * matching the child's foreign-key properties against the main record's primary-key values taken
 * from metadata, and runs it through the Hibernate template. Both services are fetched lazily and
 * cached in static fields.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.annotations.TopicRole;
import com.syrotro.ecp.core.framework.collections.DataArrayList;
import com.syrotro.ecp.core.framework.domain.GeneralSimpleContext;
import com.syrotro.ecp.core.framework.domain.IGeneralContext;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.service.dataaccess.IEntityMetadataService;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.OSGiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class GeneralUtil {

    private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralUtil.class);
    
    private static IEntityMetadataService metadataService;
    private static IHibernateTemplate hibernateTemplate;
    
    private GeneralUtil() {
        
    }
    
    /**
     * Looks up the service on each call until one is found and then keeps it; a failed lookup
     * throws rather than returning null, so callers never see null.
     */
    private static IEntityMetadataService getMetadataService() {
        if (metadataService == null) {
            metadataService = OSGiUtil.getService(IEntityMetadataService.class);
        }
        //如果为空,则抛出异常
        if (metadataService == null) {
            throw new RuntimeException("服务" + IEntityMetadataService.class.getName() + "还未发布成功!");
        }
        return metadataService;
    }
    
    /**
     * Same lazy lookup and caching as the metadata service, for the template that runs the bulk
     * delete.
     */
    private static IHibernateTemplate getHibernateTemplate() {
        if (hibernateTemplate == null) {
            hibernateTemplate = OSGiUtil.getService(IHibernateTemplate.class);
        }
        //如果为空,则抛出异常
        if (hibernateTemplate == null) {
            throw new RuntimeException("服务" + IHibernateTemplate.class.getName() + "还未发布成功!");
        }
        return hibernateTemplate;
    }
    
    /**
     * 持久化子表
     * 
     * @param mainVO 主表VO
     * @param childTablePropertyNames 子表属性名称列表
     */
    public static void persistChileTable(IDataModel mainVO, List<String> childTablePropertyNames) {
        // Delegates unchanged to persistChildTable.
        persistChildTable(mainVO, childTablePropertyNames);
    }
    
    /**
     * 持久化子表
     * 
     * @param mainVO 主表VO
     * @param childTablePropertyNames 子表属性名称列表
     */
    public static void persistChildTable(IDataModel mainVO, List<String> childTablePropertyNames) {
        for (String propertyName : childTablePropertyNames) {
            Object childVo = DataModelUtil.getAttribute(mainVO, propertyName);
            //如果类型为List或其子类，则按照“总分表保存到数据库中”处理
            if (childVo != null && childVo instanceof List) {
                // A list value is cast to DataArrayList, so the child property must hold that
                // type; it is what gives access to the deleted entries.
                DataArrayList<IValueObject> voList = (DataArrayList<IValueObject>) childVo;
                IValueObject vo = null;
                // The sample element only serves to read the Topic annotation; if the list has
                // neither live nor deleted entries, nothing is saved for that property.
                if (voList.size() > 0) {
                    vo = voList.get(0);
                }
                //异常情况处理
                if (vo == null && voList.getDeletedList() != null 
                        && voList.getDeletedList().size() > 0) {
                    // Falling back to a deleted element lets a list that holds only removals still
                    // be saved.
                    vo = voList.getDeletedList().get(0);
                }
                IGeneralContext context = null;
                if (vo != null) {
                    Topic topic = vo.getClass().getAnnotation(Topic.class);
                    String classId = topic.classId();
                    String typeId = topic.typeId();
                    // A registered manager context for the topic is preferred; otherwise a simple
                    // context is built from the same ids. saveList receives the whole
                    // DataArrayList, which carries the deleted entries too.
                    context = (IGeneralContext) TopicRole.getManagerContext(classId, typeId);
                    if (context == null) {
                        context = new GeneralSimpleContext(classId, typeId);
                    }
                    context.saveList(null, voList);
                }
            } else {
                // Reached when the property value is null or not a List.
                LOG.error("没有获取到属性名称为 [" + propertyName + "] 的字表");
            }
        }
    }
    
    /**
     * 删除子表
     * 
     * @param mainVo 主表VO
     * @param propertyNames 子表属性名称列表
     */
    public static void deleteChileTable(AbstractValueObject mainVo, List<String> propertyNames) {
        // Delegates unchanged to deleteChildTable.
        deleteChildTable(mainVo, propertyNames);
    }
    
    /**
     * 删除子表
     * 
     * @param mainVo 主表VO
     * @param propertyNames 子表属性名称列表
     */
    public static void deleteChildTable(AbstractValueObject mainVo, List<String> propertyNames) {
        Topic topic = mainVo.getClass().getAnnotation(Topic.class);
        // Without a Topic annotation carrying both ids, the method does nothing.
        if (topic != null && topic.classId() != null && topic.typeId() != null) {
            for (String propertyName : propertyNames) {
                // The child entity class comes from the generic type of the named collection field
                // on the main persistence class.
                Class<?> poClass = TopicExtAccess.getPOEntityClass(topic.classId(), topic.typeId());
                //PO集合属性转换获取到子PO
                Class<?> subClass = getSubClass(ClassUtil.getClassField(poClass, propertyName));
                String entityName = poClass.getName();
                String subEntityName = subClass.getName();
                //1.获取主表的主键ID
                String[] primaryKeys = getMetadataService().getPrimaryKeyPropertys(entityName);
                //2.获取子表的外键(存在外键对应关系的map)
                Map fkKeys = getMetadataService().getRefFkMap(entityName, propertyName);
                
                //构造参数列表
                Map<String, Object> params = new HashMap<String, Object>(primaryKeys.length);
                // Each primary-key property name is mapped to its value read from the main value
                // object; those names double as the HQL named parameters.
                if (primaryKeys != null && primaryKeys.length > 0) {
                    for (int i = 0; i < primaryKeys.length; i++) {
                        //2.获取主键值
                        params.put(primaryKeys[i], ClassUtil.getAttribute(mainVo, primaryKeys[i]));
                    }
                }
                
                //3.根据主表的主键id和子表的外键，构建子表的删除语句
                StringBuilder sb = new StringBuilder("delete ").append(subEntityName).append(" where ");
                Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
                String and = " and ";
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    String key = entry.getKey();
                    //3.1.获取主表主键对应的列名
                    String mainColumnName = getMetadataService().getColumnByProperty(poClass, key);
                    //3.2.根据主表主键列名称，获取到存在外键对应关系的子表外键属性名称
                    String subFkPropertyName = fkKeys.get(mainColumnName).toString();
                    sb.append(subFkPropertyName).append(" = :").append(entry.getKey()).append(and);
                }
                //获取到最终删除子表HQL语句
                String hql = sb.toString().substring(0, sb.length() - and.length());
                
                //删除子表代码逻辑
                getHibernateTemplate().bulkUpdate(hql, params);
            }
        }
    }
    
    /**
     * 转换、获取属性field对应的子型PO类型
     * 
     * @param field 属性
     * @return 子PO类型
     */
    private static Class<?> getSubClass(Field field) {
        // A Collection field uses its single type argument and a Map field its second (value)
        // argument; a parameterized argument such as List<X> is reduced to its raw class. Any
        // other field type is returned directly.
        Class<?> fieldClass = field.getType();
        if (Collection.class.isAssignableFrom(fieldClass) 
            || Map.class.isAssignableFrom(fieldClass)) {
            Type classType = field.getGenericType();
            int index = Collection.class.isAssignableFrom(fieldClass) ? 0 : 1; 
            if (classType instanceof ParameterizedType) {
                Type type = ((ParameterizedType) classType).getActualTypeArguments()[index];
                if (type instanceof ParameterizedType) {
                    type = ((ParameterizedType) type).getRawType(); 
                }
                return (Class<?>) type;
            }
        } else {
            return fieldClass;
        }
        // Reached when a collection or map field is declared without type arguments.
        throw new RuntimeException("无法获取真实的子PO类!");
    }
    
}
