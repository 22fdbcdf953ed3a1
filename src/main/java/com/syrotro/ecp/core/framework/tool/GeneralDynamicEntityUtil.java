/*
 * Copies dynamic properties between a dynamic persistence entity and its value object in both
 * directions. Child-table collections are converted along the way: a Set on the entity side
 * becomes a List on the value-object side, and back, using a transfer looked up per collection.
 * The class also stamps classId and typeId down a value-object tree and builds the registered
 * entity name from those ids. It resolves a schema field name to a declared property name by
 * scanning a class hierarchy. The methods keep no state of their own and work only on their
 * arguments and the shared lookup helpers.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.functor.exception.DynamicEntityException;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.DynamicEntityValueObject;
import com.syrotro.ecp.core.framework.model.IValueObjectTransfer;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.entity.EntityHelper;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用动态实体工具类,自定义通用动态实体页面的数据处理的工具方法
 */
public final class GeneralDynamicEntityUtil implements IEcpToolLogic{
    
    /**
     * 私有构造工具类
     */
    private GeneralDynamicEntityUtil(){
        
    }
    
    /**
     * LOG
     */
    private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralDynamicEntityUtil.class);
    
    /**
     * 新增动态属性 DPO->DVO
     * @param dvo 目标VO
     * @param dpo 来源PO
     */
    public static <V extends DynamicEntityValueObject, P extends DynamicEntity> void addDynamicPropertiesForDVOFromDPO(V dvo, P dpo){
        // A null iterator means the entity holds no dynamic properties, so the target is left
        // untouched; otherwise the iterator is fetched again for the loop.
        if(dpo.iteratorProperties() == null){
            return;
        }
        Iterator<Map.Entry<String,Object>> its = dpo.iteratorProperties();
        while(its.hasNext()){
            Map.Entry<String,Object> mapEntry = its.next();
            
            Object entryValue = mapEntry.getValue();
            // Only a Set value is treated as a child table; a null or any other value is copied as
            // is under the same key.
            if(entryValue != null && Set.class.isAssignableFrom(entryValue.getClass())){
                //集合类型的值为子表数据,key为子表名称
                List<DynamicEntityValueObject> listSubDVO = new ArrayList<DynamicEntityValueObject>();
                //子表数据处理方式,根据第一个数据的类型,获取正确的转换器
                IValueObjectTransfer<DynamicEntityValueObject,DynamicEntity> subTransfer = null;
                // The unchecked cast assumes every element is a DynamicEntity; an empty set skips
                // the loop and stores an empty list without ever looking up a transfer.
                for(DynamicEntity subPO:(Set<DynamicEntity>)entryValue){
                    // The transfer is resolved once from the first element and reused for the
                    // rest, so all children under one key must share a converter.
                    if(subTransfer == null){
                        //初始化传输对象
                        subTransfer = (IValueObjectTransfer) TransferAccess.getTransferByEntity(subPO);
                        //如果无法获取到数据传输类,则直接抛出异常
                        if(subTransfer == null){
                            throw new DynamicEntityException("未找到数据转换器："+subPO.getClass().getName());
                        }
                    }
                    DynamicEntityValueObject subDVO = subTransfer.toVO(subPO);
                    listSubDVO.add(subDVO);
                }
                // The converted list replaces whatever the value object held under that key.
                dvo.set(mapEntry.getKey(),listSubDVO);
            }else{
                dvo.set(mapEntry.getKey(),entryValue);
            }
        }
    }
    
    /**
     * 新增动态属性 DVO->DPO
     * @param dpo 目标PO
     * @param dvo 来源VO
     */
    public static <P extends DynamicEntity, V extends DynamicEntityValueObject> void addDynamicPropertiesForPVOFromDVO(P dpo, V dvo){
        Iterator<Map.Entry<String,Object>> its = dvo.iterator();
        while(its.hasNext()){
            Map.Entry<String,Object> mapEntry = its.next();
            
            Object entryValue = mapEntry.getValue();
            // Mirror of the other direction: a List on the value object becomes a HashSet of
            // entities, so list order is lost and children that are equal by equals collapse into
            // one element.
            if(entryValue != null && List.class.isAssignableFrom(entryValue.getClass())){
                //列表类型的值为子表数据,key为子表名称
                Set<DynamicEntity> listSubDPO = new HashSet<DynamicEntity>();
                //子表数据处理方式,根据第一个数据的类型,获取正确的转换器
                IValueObjectTransfer<DynamicEntityValueObject,DynamicEntity> subTransfer = null;
                for(DynamicEntityValueObject subVO:(List<DynamicEntityValueObject>)entryValue){
                    if(subTransfer == null){
                        //初始化传输对象
                        subTransfer = (IValueObjectTransfer) TransferAccess.getTransferByEntity(subVO);
                        //如果无法获取到数据传输类,则直接抛出异常
                        if(subTransfer == null){
                            throw new DynamicEntityException("未找到数据转换器："+subVO.getClass().getName());
                        }
                    }
                    // Each child is converted with the transfer chosen from the first child.
                    DynamicEntity subDPO = subTransfer.toPO(subVO);
                    listSubDPO.add(subDPO);
                }
                dpo.set(mapEntry.getKey(), listSubDPO);
            }else{
                dpo.set(mapEntry.getKey(),entryValue);
            }
        }
    }
    
    /**
     * 获取注册动态实体类
     * @param classId ClassId
     * @param typeId TypeId
     */
    public static String getEntityName(String classId,String typeId){
        // A classId starting with "vo." has those three characters removed before the name is
        // built, e.g. "vo.com.a" becomes "com.a"; null, empty or unprefixed ids pass through
        // unchanged.
        if(StringUtil.isNotEmptyString(classId) && classId.startsWith("vo.")){
            //目前提交的ClassId里面,会多一个vo的前缀
            return EntityHelper.generateEntityName(classId.substring(3, classId.length()), typeId);
        }
        return EntityHelper.generateEntityName(classId, typeId);
    }
    
    /**
     * 获取注册动态实体类
     * @param dvo 设置了ClassId、TypeId的DVO
     */
    public static <V extends DynamicEntityValueObject> String getEntityName(V dvo){
        // Both ids are checked before delegating, so an incomplete value object fails here with a
        // message naming the missing id.
        if(StringUtil.isEmptyString(dvo.getClassId())){
            //如果无法获取到命名空间时,抛出异常
            throw new DynamicEntityException("动态实体classId不能为空");
        }
        if(StringUtil.isEmptyString(dvo.getTypeId())){
            //如果无法获取到命名空间时,抛出异常
            throw new DynamicEntityException("动态实体typeId不能为空");
        }
        return getEntityName(dvo.getClassId(), dvo.getTypeId());
    }
    
    /**
     * 设置SubVO的ClassId、TypeId
     * @param dvo 目标DVO
     * @param classId ClassId
     * @param typeId TypeId
     */
    public static <V extends DynamicEntityValueObject> void processClassIdAndTypeId(V dvo,String classId,String typeId) {
        // A null object, including a null element inside a child list, is skipped silently.
        if(dvo != null){
            dvo.setClassId(classId);
            dvo.setTypeId(typeId);
            //获取当前字表信息,然后递归设置子表的值
            Iterator<Map.Entry<String,Object>> its = dvo.iterator();
            while(its.hasNext()){
                Map.Entry<String,Object> mapEntry = its.next();
        
                Object entryValue = mapEntry.getValue();
                // Recursion descends through every List value and appends the key to the typeId at
                // each level: with typeId "T", child key "items" and grandchild key "lines", the
                // children get "T.items" and the grandchildren "T.items.lines", while classId
                // stays the same throughout.
                if(entryValue != null && List.class.isAssignableFrom(entryValue.getClass())){
                    //只有是List的才是子表
                    for(DynamicEntityValueObject subVO:(List<DynamicEntityValueObject>)entryValue){
                        processClassIdAndTypeId(subVO, classId, typeId + "." + mapEntry.getKey());
                    }
                }
            }
        }
    }

    /**
     * 批量设置SubVO的ClassId、TypeId
     * @param dvoList 目标DVO列表
     * @param classId ClassId
     * @param typeId TypeId
     */
    public static <V extends DynamicEntityValueObject> void processClassIdAndTypeId(List<V> dvoList,String classId,String typeId){
        // Each element goes through the single-object version with the same classId and typeId, so
        // its child lists are stamped recursively too.
        for(V dvo:dvoList){
            processClassIdAndTypeId(dvo, classId, typeId);
        }
    }
    
    /**
     * 根据架构字段名称获取对应的属性名称（循环遍历当前类、父类、父父类中是否有对应的"架构字段名称"或"对应属性名称"，返回对应属性名称）
     * @param poClass 根据该类查询
     * @param zdName 架构字段名称
     */
    public static String getPropnameByZdName(Class poClass, String zdName) {
    	// Collects the class and its superclasses, subclass first, stopping before DynamicEntity;
    	// if DynamicEntity is not an ancestor the walk continues up to Object. A null class gives
    	// an empty list and a null result.
    	List<Class> clsList = new ArrayList<Class>();
    	Class currentClass = poClass;
    	while (currentClass != null && currentClass != DynamicEntity.class) {
    		clsList.add(currentClass);
    		currentClass = currentClass.getSuperclass();
    	}
    	
    	for (Class cls : clsList) {
    		Field[] arrGldxField = cls.getDeclaredFields();
    		for (Field field : arrGldxField) {
    			// Comparison ignores case and the field's own spelling is returned, so a zdName of
    			// "CUSTNAME" matching a field "custName" yields "custName"; the first match wins,
    			// with subclass fields searched first.
    			if (StringUtil.isEqualsIgnoreCase(zdName, field.getName())) {
    				return field.getName();
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * 根据业务主题的架构字段名称获取对应的属性名称
     * @param classId ClassId
     * @param typeId TypeId
     * @param zdName 架构字段名称
     * @return 对应属性名称,找不到时返回架构字段名称
     */
    public static String getPropnameByZdname(String classId, String typeId, String zdName) {
    	// Resolves the persistence class registered for the ids, then returns zdName itself when
    	// no declared field matches.
    	Class poClass = TopicExtAccess.getPOEntityClass(classId, typeId);
    	String propName = getPropnameByZdName(poClass, zdName);
    	if (StringUtil.isNotEmptyString(propName)) {
    		return propName;
    	}
    	return zdName;
    }
}
