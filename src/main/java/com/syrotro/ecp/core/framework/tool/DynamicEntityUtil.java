/*
 * Copies dynamic extension properties between value objects and persistent entities in both
 * directions, and resolves entity names and field-to-property names. The two copy methods mirror
 * each other. On the entity side a Set of child entities becomes a List of child value objects,
 * and the reverse. Each child is converted by a transfer looked up from the first element.
 * processClassIdAndTypeId walks the same List-valued properties to stamp children with a dotted
 * typeId. getPropnameByZdname looks up the entity class through TopicExtAccess and falls back to
 * the given field name when no declared field matches.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.functor.exception.DynamicEntityException;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.AbstractDynamicValueObject;
import com.syrotro.ecp.core.framework.model.IDynamicCommonTransfer;
import com.syrotro.ecp.service.entity.CommonDynamicEntity;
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
 * @ClassName: DynamicEntityUtil
 * <p>
 * 动态实体相关公用方法
 * 
 */
public final class DynamicEntityUtil implements IEcpToolLogic{

	private DynamicEntityUtil() {
		
	}
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(DynamicEntityUtil.class);
	
	/**
	 * 根据传入的DPO对VO中相应的值进行赋值及处理。处理范围包括VO属性、子实体值的赋值
	 * 
	 * @param dvo
	 * @param dpo
	 */
	@SuppressWarnings("unchecked")
	public static <V extends AbstractDynamicValueObject,P extends CommonDynamicEntity> void addDynamicPropertiesForDVOFromDPO(V dvo,P dpo, boolean includeSub) {
		// 不存在拓展属性时直接返回
		if(dpo.iteratorProperties()==null){
			// With no property iterator there is nothing to copy, and the dvo is left unchanged.
			return;
		}
		// 添加拓展属性到DVO
		Iterator<Map.Entry<String, Object>> its = dpo.iteratorProperties();
		while (its.hasNext()) {
			Map.Entry<String, Object> mapEntry = its.next();
			Object entryValue = mapEntry.getValue();
			// Only Set values are treated as child collections; every other value, null included,
			// is passed unchanged to dvo.set.
			if((entryValue != null) && Set.class.isAssignableFrom(entryValue.getClass())){
				// 是否处理子实体
				if(!includeSub){
					// With includeSub false a child set is skipped entirely, so its key is never
					// set on the dvo.
					continue;
				}
				List<AbstractDynamicValueObject> listSubDVO = new ArrayList<AbstractDynamicValueObject>();
				IDynamicCommonTransfer<AbstractDynamicValueObject, CommonDynamicEntity> subTransfer = null;
				for(CommonDynamicEntity subPO : (Set<CommonDynamicEntity> )entryValue){
					// The transfer is resolved once from the first child and reused for every
					// later one, so all children of one set must share a transfer; an empty set
					// gives an empty list without any lookup.
					if(subTransfer == null){
						subTransfer = (IDynamicCommonTransfer<AbstractDynamicValueObject, CommonDynamicEntity>) TransferAccess.getTransferByEntity(subPO);
						if(subTransfer == null){
							throw new DynamicEntityException("未找到数据转换器：" + subPO.getClass().getName());
						}
					}
					// VO转换
					AbstractDynamicValueObject subDVO = subTransfer.toVO(subPO, includeSub);
					listSubDVO.add(subDVO);
				}
				// The list takes the set's iteration order.
				dvo.set(mapEntry.getKey(), listSubDVO);
			}else{
				dvo.set(mapEntry.getKey(), entryValue);
			}
		}
	}
	
	
	/**
	 * 根据传入的DVO对DPO中相应的值进行赋值及处理。处理范围包括DVO属性、子VO实体值的赋值
	 * 
	 * @param dpo
	 * @param dvo
	 */
	@SuppressWarnings("unchecked")
	public static <P extends CommonDynamicEntity,V extends AbstractDynamicValueObject> void addDynamicPropertiesForPVOFromDVO(P dpo, V dvo, boolean includeSub) {
		// 添加拓展属性到DPO
		Iterator<Map.Entry<String, Object>> its = dvo.iteratorProperties();
		while (its.hasNext()) {
			Map.Entry<String, Object> mapEntry = its.next();
			Object entryValue = mapEntry.getValue();
			// List values become child entity Sets; because a HashSet keeps only one of any
			// children that compare equal, the set can hold fewer items than the list.
			if((entryValue != null) && List.class.isAssignableFrom(entryValue.getClass())){
				// 是否处理子实体
				if(!includeSub){
					continue;
				}
				Set<CommonDynamicEntity> listSubDPO = new HashSet<CommonDynamicEntity>();
				IDynamicCommonTransfer<AbstractDynamicValueObject, CommonDynamicEntity> subTransfer = null;
				for(AbstractDynamicValueObject subVO : (List<AbstractDynamicValueObject> )entryValue){
					if(subTransfer == null){
						// The transfer is looked up from the first child value object and reused
						// for the rest; an empty list yields an empty set.
						subTransfer = (IDynamicCommonTransfer<AbstractDynamicValueObject, CommonDynamicEntity>) TransferAccess.getTransferByEntity(subVO);
						if(subTransfer == null){
							throw new DynamicEntityException("未找到数据转换器：" + subVO.getClass().getName());
						}
					}
					// PO转换
					CommonDynamicEntity subDPO = subTransfer.toPO(subVO, includeSub);
					listSubDPO.add(subDPO);
				}
				dpo.set(mapEntry.getKey(), listSubDPO);
			}else{
				dpo.set(mapEntry.getKey(), entryValue);
			}
		}
	}

	/**
	 * 根据业务对象id和小类id得到准确的实体名称
	 * 
	 * @param classId
	 * @param typeId
	 * @return
	 */
	public static String getEntityName(String classId, String typeId) {
		// 带vo标记时先去掉
		if(StringUtil.isNotEmptyString(classId) && classId.startsWith("vo.")){
			// For classId "vo.gldx" the three-character prefix is dropped and "gldx" is passed on
			// with typeId; a classId without the prefix goes through unchanged.
			return EntityHelper.generateEntityName(classId.substring(3, classId.length()), typeId);
		}
		return EntityHelper.generateEntityName(classId, typeId);
	}

	/**
	 * 根据DVO对象获得实体名称
	 * 
	 * @param dvo
	 * @return
	 */
	public static <V extends AbstractDynamicValueObject> String getEntityName(V dvo) {
		// 存在entityName时直接返回(优先返回实体名称)
		if(StringUtil.isNotEmptyString(dvo.getEntityName())){
			// An explicit entityName wins even when classId and typeId are also set.
			return dvo.getEntityName();
		}
		// classId、typeId不能为空
		if(StringUtil.isEmptyString(dvo.getClassId())){
			// The ids are checked only when entityName is empty, and classId is checked first.
			throw new DynamicEntityException("动态实体classId不能为空");
		}if(StringUtil.isEmptyString(dvo.getTypeId())){
			throw new DynamicEntityException("动态实体typeId不能为空");
		}
		return getEntityName(dvo.getClassId(), dvo.getTypeId());
	}
	
	/**
	 * 设置classId, typeId，并且设置子对象的typeId(master.sub)
	 * 
	 * @param dvo
	 * @param classId
	 * @param typeId
	 */
	@SuppressWarnings("unchecked")
	public static <V extends AbstractDynamicValueObject> void processClassIdAndTypeId(V dvo, String classId, String typeId) {
		// Null value objects, including null elements of child lists, are skipped silently.
		if (dvo != null) {
			// The parent's ids are set before descending; each List-valued property is treated as
			// a list of child value objects.
			dvo.setClassId(classId);
			dvo.setTypeId(typeId);
			// 处理子对象
			Iterator<Map.Entry<String, Object>> its = dvo.iteratorProperties();
			while (its.hasNext()) {
				Map.Entry<String, Object> mapEntry = its.next();
				Object entryValue = mapEntry.getValue();
				if((entryValue != null) && List.class.isAssignableFrom(entryValue.getClass())){
					for(AbstractDynamicValueObject subVO : (List<AbstractDynamicValueObject> )entryValue){
						// Children keep the parent classId and extend typeId with the property
						// key: typeId "T" and child list "items" give "T.items", and a list
						// "lines" under those children gives "T.items.lines".
						processClassIdAndTypeId(subVO, classId, typeId + "." + mapEntry.getKey());
					}
				}
				
			}
		}
	}
	
	/**
	 * 设置classId, typeId
	 * 
	 * @param dvoList
	 * @param classId
	 * @param typeId
	 */
	public static <V extends AbstractDynamicValueObject> void processClassIdAndTypeId(List<V> dvoList, String classId, String typeId) {
		// A null list throws NullPointerException here; null elements are skipped by the
		// single-object overload.
		for(V dvo : dvoList){
			processClassIdAndTypeId(dvo, classId, typeId);
		}
	}

	/**
	 * 按字段名称（忽略大小写）查找属性名称，需要穿透父类直至CommonDynamicEntity
	 * 
	 * @param poClass
	 * @param zdName
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public static String getPropnameByZdName(Class poClass, String zdName){
		List<Class> clsList = new ArrayList<Class>();
		Class currentClass = poClass;
		// Collects the class and its superclasses up to but excluding CommonDynamicEntity, so
		// fields declared there are never matched; if that class is not an ancestor, the walk
		// continues up to and including Object.
		while(currentClass!=null && currentClass!=CommonDynamicEntity.class){
			clsList.add(currentClass);
			currentClass = currentClass.getSuperclass();
		}
		Field[] arrGldxField;
		// Subclasses are searched first, so a field declared lower in the hierarchy wins; within a
		// class, the first case-insensitive match in getDeclaredFields order is returned.
		for(Class cls:clsList){
			arrGldxField = cls.getDeclaredFields();
			// 忽略大小写匹配字段名称
			for(Field field:arrGldxField){
				if(StringUtil.isEqualsIgnoreCase(zdName, field.getName())){
					return field.getName();
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据字段名称获取PO的属性名称；未找到PO时返回null，未找到对应属性时返回字段名称
	 * 
	 * @param classId
	 * @param typeId
	 * @param zdName
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static String getPropnameByZdname(String classId, String typeId, String zdName) {
		Class poClass = TopicExtAccess.getPOEntityClass(classId, typeId);
		if(poClass == null){
			LOG.info("未找到'" + classId +"_"+ typeId + "'PO");
			// Null here, unlike the zdName fallback below, tells the caller that the entity class
			// itself is unknown.
			return null;
		}
		String propName = getPropnameByZdName(poClass, zdName);
		if(StringUtil.isNotEmptyString(propName)){//对象属性与字段名称存在差异
			return propName;
		}else{//对象属性与字段名称不存在差异
			// With no matching field, zdName comes back as given: "BH" maps to "bh" when the class
			// declares bh, and stays "BH" otherwise.
			return zdName;
		}
	}
}
