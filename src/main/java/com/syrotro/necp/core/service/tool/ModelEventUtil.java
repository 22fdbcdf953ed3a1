package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.core.framework.domain.IDoMainContext;
import com.syrotro.ecp.core.framework.event.EventBus;
import com.syrotro.ecp.core.framework.event.EventManager;
import com.syrotro.ecp.core.framework.event.EventSubscriberDesc;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.core.service.dcispec.DataAccessType;
import com.syrotro.necp.core.service.dcispec.IContext;
import com.syrotro.necp.core.service.dcispec.event.DataAccessAfterEvent;
import com.syrotro.necp.core.service.dcispec.event.DataAccessBeforeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Each fire method publishes the same event object three times. The first publish uses the id it
 * already carries, and the next two use the wildcard ids from the match helpers.
 */
public class ModelEventUtil implements IEcpToolLogic{

	/**
	 * 操作 前 事件触发辅助类
	 * @param event 前 事件
	 * @param modelList 当前操作影响的数据
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireEvent(DataAccessBeforeEvent<SOURCE, M, ID> event, List<M> modelList,
			DataAccessType accessType) {
		// A null list publishes nothing and leaves the event untouched, while an empty list is
		// still published.
		if (modelList != null) {
			event.setAccessType(accessType);
			event.setDataList(modelList);
			EventManager.publishEvent(event);
			// This runs after the direct publish, so subscribers of the event's own id see it
			// before the wildcard subscribers do. It also overwrites the event's id.
			publishBeforeMatchEvent(event);
		}
	}

	/**
	 * 操作 前 事件触发辅助类
	 * @param event 前 事件
	 * @param id 当前操作影响的数据的id
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireIdEvent(DataAccessBeforeEvent<SOURCE, M, ID> event, ID id, DataAccessType accessType) {
		if (id != null) {
			event.setAccessType(accessType);
			// A single id is wrapped in a one-element list, so subscribers always read a list.
			List<ID> idList = new ArrayList<ID>(1);
			idList.add(id);
			event.setGidList(idList);
			EventManager.publishEvent(event);
			
			publishBeforeMatchEvent(event);
		}
	}

	/**
	 * 操作 前 事件触发辅助类
	 * @param event 前 事件
	 * @param modelIdList 当前操作影响的数据的id集合
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireIdEvent(DataAccessBeforeEvent<SOURCE, M, ID> event, List<ID> modelIdList,
			DataAccessType accessType) {
		if (modelIdList != null) {
			event.setAccessType(accessType);
			event.setGidList(modelIdList);
			EventManager.publishEvent(event);
			
			publishBeforeMatchEvent(event);
		}
	}

	/**
	 * 操作 前 事件触发辅助类
	 * @param event 前 事件
	 * @param model 当前操作影响的数据
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireEvent(DataAccessBeforeEvent<SOURCE, M, ID> event, M model,
			DataAccessType accessType) {
		if (model != null) {
			event.setAccessType(accessType);
			List<M> modeList = new ArrayList<M>(1);
			modeList.add(model);
			event.setDataList(modeList);
			EventManager.publishEvent(event);
			
			publishBeforeMatchEvent(event);
		}
	}

	/**
	 * 操作 后 事件触发辅助类
	 * @param event 后 事件
	 * @param modelList 当前操作影响的数据
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireEvent(DataAccessAfterEvent<SOURCE, M, ID> event, List<M> modelList, DataAccessType accessType) {
		if (modelList != null) {
			event.setAccessType(accessType);
			event.setDataList(modelList);
			EventManager.publishEvent(event);
			
			publishAfterMatchEvent(event);
		}
	}

	/**
	 * 数据访问 后 消息匹配发布
	 * @param event 后 事件
	 */
	private static <SOURCE extends IDoMainContext, M extends IDataModel, ID extends Serializable> void publishAfterMatchEvent(DataAccessAfterEvent<SOURCE, M, ID> event) {
		// The source object's class decides these ids. The first publish, with "*" and "*", goes
		// to subscribers of every class and type: "after.necp.dataacess_*_*". The second, with "*"
		// and null, keeps the source's own type id, so type "t1" gives
		// "after.necp.dataacess_*_t1". The id set last stays on the event after return.
		String allallId = getAfterEventIdMatch(event.getSource(), "*", "*");
		event.setId(allallId);
		EventManager.publishEvent(event);
		String allClassId = getAfterEventIdMatch(event.getSource(), "*", null);
		event.setId(allClassId);
		EventManager.publishEvent(event);
		
	}

	/**
	 * 数据访问 前 消息匹配发布
	 * @param event 前 事件
	 */
	private static <SOURCE extends IDoMainContext, M extends IDataModel, ID extends Serializable> void publishBeforeMatchEvent(DataAccessBeforeEvent<SOURCE, M, ID> event) {
		// These are the same two wildcard publishes as for after events, with the before prefix,
		// so a "*_*" subscriber sees every before event.
		String allallId = getBeforeEventIdMatch(event.getSource(), "*", "*");
		event.setId(allallId);
		EventManager.publishEvent(event);
		String allClassId = getBeforeEventIdMatch(event.getSource(), "*", null);
		event.setId(allClassId);
		EventManager.publishEvent(event);
		
	}

	/**
	 * 操作 后 事件触发辅助类
	 * @param event 后 事件
	 * @param id 当前操作影响的数据的id
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireIdEvent(DataAccessAfterEvent<SOURCE, M, ID> event, ID id, DataAccessType accessType) {
		if (id != null) {
			event.setAccessType(accessType);
			List<ID> idList = new ArrayList<ID>(1);
			idList.add(id);
			event.setGidList(idList);
			EventManager.publishEvent(event);
			
			publishAfterMatchEvent(event);
		}
	}

	/**
	 * 操作 后 事件触发辅助类
	 * @param event 后 事件
	 * @param modelIdList 当前操作影响的数据的id集合
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireIdEvent(DataAccessAfterEvent<SOURCE, M, ID> event,
			List<ID> modelIdList, DataAccessType accessType) {
		if (modelIdList != null) {
			event.setAccessType(accessType);
			event.setGidList(modelIdList);
			EventManager.publishEvent(event);
			
			publishAfterMatchEvent(event);
		}
	}

	/**
	 * 操作 后 事件触发辅助类
	 * @param event 后 事件
	 * @param model 当前操作影响的数据
	 * @param accessType 当前对数据的操作类型
	 */
	public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireEvent(DataAccessAfterEvent<SOURCE, M, ID> event, M model,
			DataAccessType accessType) {
		if (model != null) {
			event.setAccessType(accessType);
			List<M> modeList = new ArrayList<M>(1);
			modeList.add(model);
			event.setDataList(modeList);
			EventManager.publishEvent(event);
			
			publishAfterMatchEvent(event);
		}
	}

	/**
	 * 数据访问 前 事件ID
	 * @param classId 模块ID
	 * @param typeId 类型ID
	 * @return 事件ID
	 */
	public static String getBeforeEventId(String classId, String typeId) {
		// A null argument becomes the text "null" in the id through string concatenation.
		return "before.necp.dataaccess_" + classId + "_" + typeId;
	}

	/**
	 * 数据访问 前 事件ID
	 * @param cls 实体模型类型
	 * @return 实体模型的事件ID
	 */
	public static <M extends IDataModel> String getBeforeEventId(Class<M> cls) {
		String[] ids = DataModelUtil.getClassIdAndTypeId(cls);
		return getBeforeEventId(ids[0], ids[1]);
	}

	/**
	 * 数据访问 前 事件ID
	 * @param model 实体模型
	 * @return 实体模型的事件ID
	 */
	public static String getBeforeEventId(IDataModel model) {
		String[] ids = DataModelUtil.getClassIdAndTypeId(model);
		return getBeforeEventId(ids[0], ids[1]);
	}

	/**
	 * 取得操作 前 事件ID
	 * @param context 数据操作实现类
	 * @return 前 事件ID
	 */
	public static <M extends IDataModel, ID extends Serializable> String getBeforeEventId(IContext<M, ID> context) {
		// The class and type ids come from the context implementation's own class, not from its
		// model type.
		String[] ids = DataModelUtil.getClassIdAndTypeId((Class<M>) context.getClass());
		return getBeforeEventId(ids[0], ids[1]);
	}

	/**
	 * 数据访问 前 事件ID
	 * @param context 数据访问实现类
	 * @param classId 实体模型类ID
	 * @param typeId 实体模型类型ID
	 * @return 实体模型 前 事件ID
	 */
	public static <M extends IDataModel, ID extends Serializable> String getBeforeEventIdMatch(Object context, String classId,
			String typeId) {
		// Non-empty arguments replace the ids resolved from the context's class, and null or empty
		// arguments keep them. Example: a context resolving to ("c1", "t1") with ("*", null) gives
		// "before.necp.dataaccess_*_t1".
		String[] ids = DataModelUtil.getClassIdAndTypeId((Class<M>) context.getClass());
		if (StringUtil.isNotEmpty(classId)) {
			ids[0] = classId;
		}
		if (StringUtil.isNotEmpty(typeId)) {
			ids[1] = typeId;
		}
		return getBeforeEventId(ids[0], ids[1]);
	}

	/**
	 * 数据访问 后 事件ID
	 * @param classId 模块ID
	 * @param typeId 类型ID
	 * @return 事件ID
	 */
	public static String getAfterEventId(String classId, String typeId) {
		// This prefix differs from the before prefix by more than the leading word. Subscription
		// ids should be built with this method so they match the published ones character for
		// character.
		return "after.necp.dataacess_" + classId + "_" + typeId;
	}

	/**
	 * <h3>数据访问 后 事件ID</h3>
	 * @param cls 实体模型类型
	 * @return 实体模型的事件ID
	 */
	public static <M extends IDataModel> String getAfterEventId(Class<M> cls) {
		String[] ids = DataModelUtil.getClassIdAndTypeId(cls);
		return getAfterEventId(ids[0], ids[1]);
	}

	/**
	 * <h3>数据访问 后 事件ID</h3>
	 * @param model 实体模型
	 * @return 实体模型的事件ID
	 */
	public static String getAfterEventId(IDataModel model) {
		String[] ids = DataModelUtil.getClassIdAndTypeId(model);
		return getAfterEventId(ids[0], ids[1]);
	}

	/**
	 * <h3>数据访问 后 模型事件ID</h3>
	 * @param context 数据访问实现类
	 * @return 实体模型的事件ID
	 */
	public static <M extends IDataModel, ID extends Serializable> String getAfterEventId(IContext<M, ID> context) {
		String[] ids = DataModelUtil.getClassIdAndTypeId((Class<M>) context.getClass());
		return getAfterEventId(ids[0], ids[1]);
	}

	/**
	 * <h3>数据访问 后 消息订阅与发布的 ID</h3>
	 * @param context 数据访问实现类
	 * @param classId 实体模型类ID
	 * @param typeId 实体模型类型ID
	 * @return 数据访问实现类 后 事件ID
	 */
	public static <M extends IDataModel, ID extends Serializable> String getAfterEventIdMatch(Object context, String classId, String typeId) {
		String[] ids = DataModelUtil.getClassIdAndTypeId((Class<M>) context.getClass());
		if (StringUtil.isNotEmpty(classId)) {
			ids[0] = classId;
		}
		if (StringUtil.isNotEmpty(typeId)) {
			ids[1] = typeId;
		}
		return getAfterEventId(ids[0], ids[1]);
	}

	/**
	 * <h3>订阅数据访问前事件。</h3>
	 * @param classId 类ID
	 * @param typeId 类型
	 * @param subscriber 订阅实例
	 * @param async 订阅方式
	 */
	public static <T extends DataAccessBeforeEvent<?,?,?>> void subscriberDataAccessBeforeEvent(String classId, String typeId, IEventSubscriber<T> subscriber, boolean async) {
		String eventId = getBeforeEventId(classId,typeId);
		// The subscriber is registered under the exact id. Passing "*" as class or type receives
		// the wildcard publishes made by the fire methods.
		EventBus.INSTANCE.addSubscriber(eventId, new EventSubscriberDesc(subscriber, async));
	}
	
	/**
	 * <h3>订阅数据访问后事件</h3>
	 * @param classId 类ID
	 * @param typeId 类型ID
	 * @param subscriber 订阅实体
	 * @param async 订阅方式
	 */
	public static <T extends DataAccessAfterEvent<?,?,?>> void subscriberDataAccessAfterEvent(String classId, String typeId, IEventSubscriber<T> subscriber, boolean async) {
		String eventId = getAfterEventId(classId, typeId);
		EventBus.INSTANCE.addSubscriber(eventId, new EventSubscriberDesc(subscriber, async));
	}
}
