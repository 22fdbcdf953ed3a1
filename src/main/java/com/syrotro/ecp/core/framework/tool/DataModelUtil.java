/*
 * Static entry points over DataModelVisitor's Getter and Setter for reading and writing fixed and
 * dynamic attributes, filtering AbstractValueObject lists by change state, and multi-level
 * property access, plus reading classId and typeId from the Topic annotation. The recursive
 * setDynamicPropertyNullByOriValue reuses the class's own wrappers: for each DynamicValueObject it
 * reads the original-values map, writes explicit nulls through setDynamicProperty, then reads the
 * dynamic values and descends into every List among them. setDynamicProperty relies on being
 * called only after that instanceof check, since it casts its argument to DynamicValueObject.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.DataModelVisitor;
import com.syrotro.ecp.core.framework.model.DynamicValueObject;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于DataModel的弹性接口获取值
 */
public class DataModelUtil implements IEcpToolLogic {
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(DataModelUtil.class);
	
	public static Object getAttribute(IDataModel obj, String name) {
		// The result comes only from DataModelVisitor.Getter; this class adds no defaults or
		// conversions.
		return DataModelVisitor.Getter.getAttribute(obj, name);
	}
	
	public static Object getDynamicAttribute(IDynamicModel obj, String attrName) {
		return DataModelVisitor.Getter.getDynamicAttribute(obj, attrName);
	}

    public static boolean isAttributeExists(Object instance, String name) {
        // Unlike the other getters this takes any Object, so it can be asked about instances that
        // are not data models.
        return DataModelVisitor.Getter.isAttributeExists(instance, name);
    }
    
	public static DynamicAttributeMap getDynamicValues(IDynamicModel object) {
		return DataModelVisitor.Getter.getDynamicValues(object);
	}
	
	public static DynamicAttributeMap getOriValues(AbstractValueObject model) {
		return DataModelVisitor.Getter.getOriValues(model);
	}
	
	/**
	 * @param modelState 4 NEW,8 MODIFIED,2 DELETED,1 DEFAULT
	 */
	public static <T extends AbstractValueObject> List<T> getChangeList(List<T> dataList, int modelState) {
		// The state int is forwarded as given; the named list methods below pass fixed constants,
		// joined with OR where several states are wanted.
		return DataModelVisitor.Getter.getChangeList(dataList, modelState);
	}
	public static <T extends AbstractValueObject> List<T> getModifiedList(List<T> dataList) {
		return DataModelVisitor.Getter.getChangeList(dataList, DataModelState.MODIFY);
	}
	public static <T extends AbstractValueObject> List<T> getModifiedListIncludeSub(List<T> dataList) {
		return DataModelVisitor.Getter.getModifiedListIncludeSub(dataList);
	}
	public static <T extends AbstractValueObject> List<T> getNewList(List<T> dataList) {
		return DataModelVisitor.Getter.getChangeList(dataList, DataModelState.NEW);
	}
	public static <T extends AbstractValueObject> List<T> getDefaultList(List<T> dataList) {
		return DataModelVisitor.Getter.getChangeList(dataList, DataModelState.DEFAULT);
	}
	public static <T extends AbstractValueObject> List<T> getDeletedList(List<T> dataList) {
		return DataModelVisitor.Getter.getChangeList(dataList, DataModelState.DELETE);
	}
	public static <T extends AbstractValueObject> List<T> getNewModifiedList(List<T> dataList) {
		// With the javadoc's NEW 4 and MODIFIED 8, the OR gives 12, both flags in one argument.
		return DataModelVisitor.Getter.getChangeList(dataList, DataModelState.NEW | DataModelState.MODIFY);
	}
	public static <T extends AbstractValueObject> List<T> getNewModifiedDeletedList(List<T> dataList) {
		// With DELETED 2, NEW 4 and MODIFIED 8 the combined argument is 14.
		return DataModelVisitor.Getter.getChangeList(dataList, DataModelState.DELETE | DataModelState.NEW | DataModelState.MODIFY);
	}
	public static boolean isChanged(AbstractValueObject model) {
		return DataModelVisitor.Getter.isChanged(model);
	}
	public static void setAttribute(IDataModel obj, String name, Object value) {
		DataModelVisitor.Setter.setAttribute(obj, name, value);
	}
	
	public static void setDynamicAttribute(IDynamicModel obj, String attrName, Object value) {
		DataModelVisitor.Setter.setDynamicAttribute(obj, attrName, value);
	}
	public static void setOriValues(AbstractValueObject model, DynamicAttributeMap neworiValues) {
		DataModelVisitor.Setter.setOriValues(model, neworiValues);
	}
	
	/**
	 * @param dataModel:包含子集合属性的模型
	 * @param propertyName:子集合属性名，可以是多级
	 * @return
	 */
	public static Object getLevelAttribute(IValueObject dataModel,String propertyName) {
		return DataModelVisitor.Getter.getLevelAttribute(dataModel, propertyName);
	}
	
	/**
	 * @param dataModel:包含子集合属性的模型
	 * @param propertyName:子集合属性名，可以是多级
	 */
	public static void setLevelAttribute(IValueObject dataModel,String propertyName,Object value) {
		DataModelVisitor.Setter.setLevelAttribute(dataModel, propertyName, value);
	}
	
	/**
	 * Returns [classId, typeId] from the runtime class's Topic annotation, or two nulls without
	 * one.
	 */
	public static String[] getClassIdAndTypeId(IDataModel obj) {
		// getClass gives the runtime class, so the annotation is looked up on the concrete
		// subclass; a null obj throws NullPointerException here.
		Topic topic = obj.getClass().getAnnotation(Topic.class);
		String[] result = new String[2];
		if (topic != null) {
			result[0] = topic.classId();
			result[1] = topic.typeId();
		}
		return result;
	}
	
	/**
	 * Same as the instance overload, but works from a class, so no instance is needed.
	 */
	public static String[] getClassIdAndTypeId(Class<?> cls) {
		// A null cls throws NullPointerException; a class without Topic yields an array of two
		// nulls.
		Topic topic = cls.getAnnotation(Topic.class);
		String[] result = new String[2];
		if (topic != null) {
			result[0] = topic.classId();
			result[1] = topic.typeId();
		}
		return result;
	}
	
	   /**
     * 设置动态模型属性的值为空 。
     * 
     * @param vo
     */
    @SuppressWarnings("unchecked")
    public static void setDynamicPropertyNullByOriValue(Object vo) {
        // Anything that is not a DynamicValueObject, including null, is ignored. This check also
        // ends the recursion for plain list elements.
        if (vo instanceof DynamicValueObject) {
            // The cast holds because of the instanceof check above; the original values come
            // through the getOriValues wrapper.
            final DynamicAttributeMap omap = getOriValues((DynamicValueObject) vo);

            // The object's own dynamic attributes are handled before its child lists are visited.
            setDynamicProperty(vo, omap);

            // The dynamic values are read only after setDynamicProperty has run, so the loop below
            // sees the map after the null writes.
            final DynamicAttributeMap dmap = getDynamicValues((DynamicValueObject) vo);

            if (dmap != null && !dmap.isEmpty()) {
                final Iterator<Map.Entry<String, Object>> it = dmap.entrySet().iterator();
                while (it.hasNext()) {
                    final Map.Entry<String, Object> entry = it.next();
                    final Object value = entry.getValue();

                    // Only List values are descended into. Each element is processed recursively,
                    // so nested lists at any depth are covered.
                    if (value instanceof List) {
                        final List<Object> dataList = (List<Object>) value;
                        if (!dataList.isEmpty()) {
                            for (final Object obj : dataList) {
                                // Each element goes back through the instanceof check, so
                                // non-model elements are skipped and recursion depth equals the
                                // nesting depth of the lists.
                                setDynamicPropertyNullByOriValue(obj);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects vo to be a DynamicValueObject, because both the read and the write cast it; its only
     * caller ensures this. A null or empty map does nothing.
     */
    private static void setDynamicProperty(Object vo, DynamicAttributeMap omap) {
        if (null != omap && !omap.isEmpty()) {
            final Iterator<Map.Entry<String, Object>> it = omap.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, Object> entry = it.next();
                // Keys come from the original-values map, so only attributes that have an original
                // value are considered.
                final String key = entry.getKey();
                // Keys backed by a real bean property are skipped; only attributes without a
                // property descriptor are touched.
                final Object field = ClassUtil.getPropertyDescriptor(vo, key);
                // Example: a key "remark" with no property descriptor on vo goes on to the dynamic
                // read; a key backed by a getter or setter stops here.
                if (null == field) {//动态模型，进行设值
                    // The current value is read through the class's own getDynamicAttribute
                    // wrapper, not from the original map.
                    final Object value = getDynamicAttribute((DynamicValueObject) vo, key);
                    // Only an attribute that currently reads null is written, explicitly as null.
                    // Non-null values are left alone.
                    if (null == value) {
                        // This guard avoids building the message string when info logging is off.
                        if (LOG.isInfoEnabled()) {
                            // The message always ends in "[null]", since the value written is the
                            // null literal.
                            LOG.info("根据变更集里历史记录设置属性键["
                                    + key
                                    + "]的动态模型值为["
                                    + null + "]");
                        }
                        // Continuing the example, if "remark" reads null it is written as null
                        // through DataModelVisitor.Setter, one call per such key.
                        setDynamicAttribute((DynamicValueObject) vo, key, null);
                    }
                }
            }
        }
    }
	
}
