/*
 * Thin static entry points over BusinessDataModelVisitor's Getter and Setter, for reading and
 * writing model attributes, filtering lists by change state, reading and setting multi-level
 * properties, and replacing original values. Each method passes its arguments straight through and
 * returns the visitor's result, so handling of null, empty lists or unknown names is decided by
 * the visitor. Lists here are typed to IDataModel, while setAttribute, isChanged and setOriValues
 * require an AbstractValueObject. The one method with logic of its own reads classId and typeId
 * from the Topic annotation.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.BusinessDataModelVisitor;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

import java.util.List;

/**
 * 用于BusinesDataModel的弹性接口获取值
 */
public class BusinessDataModelUtil implements IEcpToolLogic {
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(BusinessDataModelUtil.class);
	
	/**
	 * Lookup by name is done entirely by BusinessDataModelVisitor.Getter; no check or conversion
	 * happens here.
	 */
	public static Object getAttribute(IDataModel obj, String name) {
		return BusinessDataModelVisitor.Getter.getAttribute(obj, name);
	}
	/**
	 * @param modelState 4 NEW,8 MODIFIED,2 DELETED,1 DEFAULT
	 */
	public static <T extends IDataModel> List<T> getChangeList(List<T> dataList, int modelState) {
		// The state value reaches the visitor unchanged, so any int, including combinations of
		// several flags, can be passed.
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, modelState);
	}
	public static <T extends IDataModel> List<T> getModifiedList(List<T> dataList) {
		// This and the neighbouring list methods fix the state argument to one DataModelState
		// constant and use the same getChangeList.
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, DataModelState.MODIFY);
	}
	public static <T extends IDataModel> List<T> getModifiedListIncludeSub(List<T> dataList) {
		// Sub-models are covered by a separate visitor method, not by a state flag passed to
		// getChangeList.
		return BusinessDataModelVisitor.Getter.getModifiedListIncludeSub(dataList);
	}
	public static <T extends IDataModel> List<T> getNewList(List<T> dataList) {
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, DataModelState.NEW);
	}
	public static <T extends IDataModel> List<T> getDefaultList(List<T> dataList) {
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, DataModelState.DEFAULT);
	}
	public static <T extends IDataModel> List<T> getDeletedList(List<T> dataList) {
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, DataModelState.DELETE);
	}
	public static <T extends IDataModel> List<T> getNewModifiedList(List<T> dataList) {
		// The two constants are joined with bitwise OR into one int; with the 4 and 8 given in the
		// getChangeList javadoc this is 12, both flags in one argument.
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, DataModelState.NEW | DataModelState.MODIFY);
	}
	public static <T extends IDataModel> List<T> getNewModifiedDeletedList(List<T> dataList) {
		// Three constants are joined with OR; with the documented values 2, 4 and 8 the argument
		// is 14.
		return BusinessDataModelVisitor.Getter.getChangeList(dataList, DataModelState.DELETE | DataModelState.NEW | DataModelState.MODIFY);
	}
	public static boolean isChanged(AbstractValueObject model) {
		return BusinessDataModelVisitor.Getter.isChanged(model);
	}
	public static void setAttribute(AbstractValueObject obj, String name, Object value) {
		BusinessDataModelVisitor.Setter.setAttribute(obj, name, value);
	}
	
	public static void setDynamicAttribute(IDynamicModel obj, String attrName, Object value) {
		BusinessDataModelVisitor.Setter.setDynamicAttribute(obj, attrName, value);
	}
	public static void setOriValues(AbstractValueObject model, DynamicAttributeMap neworiValues) {
		BusinessDataModelVisitor.Setter.setOriValues(model, neworiValues);
	}
	
	/**
	 * @param dataModel:包含子集合属性的模型
	 * @param propertyName:子集合属性名，可以是多级
	 * @return
	 */
	public static Object getLevelAttribute(IValueObject dataModel,String propertyName) {
		// Splitting a multi-level name into its steps is left to the visitor.
		return BusinessDataModelVisitor.Getter.getLevelAttribute(dataModel, propertyName);
	}
	
	/**
	 * @param dataModel:包含子集合属性的模型
	 * @param propertyName:子集合属性名，可以是多级
	 */
	public static void setLevelAttribute(IValueObject dataModel,String propertyName,Object value) {
		BusinessDataModelVisitor.Setter.setLevelAttribute(dataModel, propertyName, value);
	}
	
	/**
	 * Reads the Topic annotation of the runtime class and returns a two-element array [classId,
	 * typeId]. Both entries stay null when the class has no Topic. A null obj throws
	 * NullPointerException.
	 */
	public static String[] getClassIdAndTypeId(IDataModel obj) {
		Topic topic = obj.getClass().getAnnotation(Topic.class);
		String[] result = new String[2];
		if (topic != null) {
			result[0] = topic.classId();
			result[1] = topic.typeId();
		}
		return result;
	}
}
