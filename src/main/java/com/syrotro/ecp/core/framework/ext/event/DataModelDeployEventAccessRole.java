/*
 * Keeps a static registry of data-model deploy extension items and wires each item's subscriber to
 * EventManager. Adding an item stores it under a classId.typeId key and subscribes its subscriber
 * to a DataModelDeploy.classId.typeId event id; removing deletes the key and cancels that
 * subscription. Lookup collects the items that apply to one class and type, from the widest
 * wildcard to the exact match. The map is a ConcurrentHashMap shared by all callers.
 */
package com.syrotro.ecp.core.framework.ext.event;

import com.syrotro.ecp.core.framework.event.EventManager;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.core.framework.tool.ReferenceModelUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>功能名：DataModelDeployEventAccessRole@DataModelDeployEventAccessRole.java</b><br>
 * <b>概要：</b>管理数据初始化事件扩展点的定义<br>
 * <b>功能描述：</b><br>
 * <ul>
 * <li>DataModelDeployEventAccessRoleAPI：类用于准备好Event事件数据。</li>
 * </ul>
 * <b>使用约束：</b><br>
 * <ul>
 * <li>DataModelDeployEventAccessRoleAPI：此类是static方法且不需要生成对象。</li>
 * </ul>
 */
public final class DataModelDeployEventAccessRole {

	private DataModelDeployEventAccessRole() {
	}

	// 数据模型定义扩展的扩展点集合
	private final static Map<String, DataModelDeployEventExtItem> EXTDEPLOYITEMS = new ConcurrentHashMap<String, DataModelDeployEventExtItem>();

	private static final String KEY_SEP = ".";
	/**
	 * Pattern for event ids; MessageFormat fills the three slots with the event prefix, the class
	 * id and the type id.
	 */
	private static final String EVEN_KEY = "{0}"+KEY_SEP+"{1}"+KEY_SEP+"{2}";

	/**
	 * Builds the registry key and turns a null or blank type id into the wildcard, so classId
	 * "Order" with typeId " " gives "Order.*".
	 */
	private static String getKey(String classId, String typeId) {
		String newTypeId = (typeId != null && typeId.trim().length() >= 1 )?typeId:"*";
		return classId + KEY_SEP + newTypeId;
	}
    /**
     * 准备事件ID
     * @param classId  类标识
     * @param typeId   业务类型标识
     * @return String 
     */
	private static String prepareEventId(String classId, String typeId) {
		// Unlike getKey, this does not replace the type id with a wildcard; MessageFormat renders
		// null as "null", so classId "Order" with typeId null gives "DataModelDeploy.Order.null"
		// while the map key is "Order.*".
		return MessageFormat.format(EVEN_KEY,
				DataModelDeployEventConst.EVENT_ID, classId, typeId);
	}

    /**
     * 增加注册的Item 
     * @param extItem  DataModelDeployEventExtItem  事件扩展点
     * @return void
     */
	public static void addDataModelDeployEventExtItem(
			DataModelDeployEventExtItem extItem) {
		String key = DataModelDeployEventAccessRole.getKey(extItem.getClassId(),extItem.getTypeId());
		EXTDEPLOYITEMS.put(key, extItem);
		String eventId = DataModelDeployEventAccessRole.prepareEventId(extItem.getClassId(), extItem.getTypeId());
		IEventSubscriber<?> es = extItem.getEventSubscriber();
		if(es != null){
			EventManager.subscriberEvent(eventId, es, extItem.isAsync());
		}
	}
	

    /**
     * 移除注册的Item 
     * @param extItem  DataModelDeployEventExtItem  事件扩展点
     * @return void
     */
	public static void removeDataModelDeployEventExtItem(
			DataModelDeployEventExtItem extItem) {
		String key = DataModelDeployEventAccessRole.getKey(extItem.getClassId(),extItem.getTypeId());
		// Removal is by key alone, so whatever item is stored under the key is dropped, not only
		// this instance.
		if (EXTDEPLOYITEMS.containsKey(key)) {
			EXTDEPLOYITEMS.remove(key);
		}
		String eventId = DataModelDeployEventAccessRole.prepareEventId(
				extItem.getClassId(), extItem.getTypeId());
		IEventSubscriber<?> es = extItem.getEventSubscriber();
		EventManager.cancelSubscriberEvent(eventId, es);
	}

    /**
     * 根据类标识、数据类型加载Item 
     * @param classId  类标识
     * @param typeId   数据类型标识
     * @return List<DataModelDeployEventExtItem> 
     */
	public static List<DataModelDeployEventExtItem> getDataModelDeployEventExtItems(
			String classId, String typeId) {
		// The lookup order sets the list order: the global wildcard item, the class-wide item, the
		// item of the referenced base class and type, then the exact item. For classId "Order" and
		// typeId "Sales" the keys are "*.*", "Order.*", the base key and "Order.Sales"; the result
		// is an empty list when none match.
		List<DataModelDeployEventExtItem> list = new ArrayList<DataModelDeployEventExtItem>();
		// 全部
		String key = DataModelDeployEventAccessRole.getKey("*", "*");
		DataModelDeployEventExtItem extitem = EXTDEPLOYITEMS.get(key);
		if (extitem != null) {
			list.add(extitem);
		}
		// 某个元数据全部
		key = DataModelDeployEventAccessRole.getKey(classId, "*");
		extitem = EXTDEPLOYITEMS.get(key);
		if (extitem != null) {
			list.add(extitem);
		}
		// 基类元数据
		String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId, typeId);
		if (ids != null) {
			if (ids.length >= 2) {
				String genKey = DataModelDeployEventAccessRole.getKey(ids[0], ids[1]);
				extitem = EXTDEPLOYITEMS.get(genKey);
				if (extitem != null) {
					list.add(extitem);
				}
			}
		}
		// 当前元数据项
		key = DataModelDeployEventAccessRole.getKey(classId, typeId);
		extitem = EXTDEPLOYITEMS.get(key);
		// Only this step skips duplicates; for example, a null typeId makes this key equal
		// "Order.*", which was already added above.
		if (extitem != null && !list.contains(extitem)) {
			list.add(extitem);
		}
		return list;
	}

}
