/*
 * Static helpers for reading, writing and converting data-model objects, grouped in three nested
 * classes. Util copies a model into a new instance of another type, from a bean or from a Map, and
 * links a flat list into a parent-child tree. Getter and Setter resolve a name as a bean property
 * through ClassUtil first. Failing that, they use the upper-cased dynamic map of a
 * DynamicValueObject or AbstractDynamicValueObject, firing DataModelEventer hooks around each
 * dynamic read and write. The level methods walk dotted paths and fan out over collections.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.collections.DataArrayList;
import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * 对DataModel的访问器
 */
public final class DataModelVisitor {

	private DataModelVisitor(){
		
	}

	private static final IEcpLog LOG = EcpLogFactory.getLog(DataModelVisitor.class);
	
	public static final class Util{
		
		private static final IEcpLog LOG = EcpLogFactory.getLog(DataModelVisitor.class);
		
		private Util(){
			
		}
		
		
		/**
		 * Same as the three-argument form with no handler, so a property whose types don't match
		 * stays unset and is only logged at debug level.
		 */
		public static <ST extends IDynamicModel,T extends IDynamicModel> T castToType(ST srcObj,Class<T> targetType)
		{
			return castToType(srcObj,targetType,null);
		}
		
		
		/**
		 * 将相同类型的数据通过反射进行拷贝(属性性一样)
		 * @param srcObj
		 * @param targetType
		 * @param event
		 * @return 将源对象转为目标对象
		 */
		public static <ST extends IDynamicModel,T extends IDynamicModel> T castToType(ST srcObj,Class<T> targetType,
				IDataModelCastTypeNotMatchEvent event)
		{
			Class<?> srcCls = srcObj.getClass();
			
			// When the source is the target class or a subclass of it, the source itself is
			// returned rather than a copy, so changes to the result show on the source.
			if(srcCls == targetType || targetType.isAssignableFrom(srcCls))
			{
				return (T)srcObj;
			}
			
			T targetObj = null;
			try {
				// Needs an accessible no-argument constructor; any failure is rethrown as a
				// RuntimeException carrying NOT_CLASSFOUND with the target class name.
				targetObj =  targetType.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(MessageFormat.format(DataModelVisitorRes.NOT_CLASSFOUND,targetType.getName()),e);
			}
			
			Map propMap = ClassUtil.getInstancePropertyMap(srcObj);
			Map targetPropMap = ClassUtil.getInstancePropertyMap(targetType);
		
			Iterator it = propMap.entrySet().iterator();
			Object srcValue = null;
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				PropertyDescriptor pd = (PropertyDescriptor)entry.getValue();
				String name = pd.getName(); 
				if(pd.getWriteMethod() == null)
				{
					//只读属性不做拷贝
					continue;
				}
				srcValue = ClassUtil.getAttribute(srcObj, name);
				// Looked up by the source property's key. A property the target type doesn't
				// declare is set through set(name, value), as a null is.
				PropertyDescriptor tartetPd = (PropertyDescriptor)targetPropMap.get(entry.getKey());
				if(srcValue != null)
				{
					// The target type must be assignable from the source type: a source String
					// with a target Object is set directly, while a source Object with a target
					// String goes to the handler. Without a handler that property stays unset on
					// the target.
					if(tartetPd == null || tartetPd.getPropertyType().isAssignableFrom(pd.getPropertyType()))
					{
						targetObj.set(name, srcValue);
					}else
					{
						if(event != null)
						{
							// The handler gets the source value, the name and the target property
							// type, and whatever it returns is set.
							targetObj.set(name, event.castTo(srcValue, name, tartetPd.getPropertyType()));
						}else{
							if(LOG.isDebugEnabled())
							{
								LOG.debug(MessageFormat.format(DataModelVisitorRes.TYPEERROR,name));
							}
						}
						
					}
				}
				else
				{
					// Nulls skip the type check and are always passed to set.
					targetObj.set(name, srcValue);
				}
				
			}
			//动态属性字段的处理
			if(AbstractDynamicValueObject.class.isAssignableFrom(targetType))
			{
				// The source map is read straight from the field of either dynamic base class, so
				// a source that never created its map contributes nothing and no get event fires.
				DynamicAttributeMap srcMap = srcObj instanceof AbstractDynamicValueObject ? ((AbstractDynamicValueObject)srcObj).valueMap
						: srcObj instanceof DynamicValueObject ? ((DynamicValueObject)srcObj).valueMap : null;
				if(srcMap != null && srcMap.size()>0)
				{
					// Copied after the property loop and without DataModelEventer hooks, so a
					// source entry can overwrite a same-named value that set stored in the target
					// map above.
					Getter.getDynamicValues((AbstractDynamicValueObject)targetObj).putAll(srcMap);
				}
			}
			else if(DynamicValueObject.class.isAssignableFrom(targetType))
			{
				DynamicAttributeMap srcMap = srcObj instanceof DynamicValueObject ? ((DynamicValueObject)srcObj).valueMap
						: srcObj instanceof AbstractDynamicValueObject ? ((AbstractDynamicValueObject)srcObj).valueMap : null;
				if(srcMap != null && srcMap.size()>0)
				{
					Getter.getDynamicValues((DynamicValueObject)targetObj).putAll(srcMap);
				}
			}
			return targetObj;
		}
		
		/**
		 * 将Map中的键值对逐个设置到目标对象上
		 * @param srcObj
		 * @param targetType
		 * @return 将源对象转为目标对象
		 */
		public static <ST extends java.util.Map, T extends IDynamicModel> T castToType(ST srcObj,Class<T> targetType)
		{
			// Only an exact class match returns the map itself; any other target gets a new
			// instance filled entry by entry.
			if(srcObj.getClass() == targetType)
			{
				return (T)srcObj;
			}
			
			T targetObj = null;
			try {
				targetObj =  targetType.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(MessageFormat.format(DataModelVisitorRes.NOT_CLASSFOUND,targetType.getName()),e);
			}
			
			java.util.Map propMap = srcObj;
		
			Iterator it = propMap.entrySet().iterator();
			Object value = null;
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				value = entry.getValue(); 
				// Keys must be Strings or this cast fails; values go to set unconverted, so any
				// conversion is left to the target's set.
				String name = (String)entry.getKey();
				targetObj.set(name,value);
			}
			
			return targetObj;
		}
		
		/**
		 * Returns only the roots, the items whose pItemName value is null; every other item is
		 * attached to its parent's itemsName list. Roots need a non-null itemName value because it
		 * becomes a key. A null or empty list gives null. Example: A(key 1, no parent), B(key 2,
		 * parent 1), C(key 3, parent 2) returns [A], with A's list holding B and B's list holding
		 * C.
		 */
		public static <T extends AbstractValueObject> List<T> castToParentChild(List<T> edc,String itemsName,String itemName,String pItemName)
		{
			if(edc != null && edc.size()>0)
			{
				List<T> targetEdc = new ArrayList<T>();
				Map<String,T> keys = new HashMap<String,T>();
				
				for(T item : edc)
				{
					Object pKeyValue = ClassUtil.getAttribute(item, pItemName);
					Object keyValue = ClassUtil.getAttribute(item, itemName);
					if(pKeyValue == null)
					{
						targetEdc.add(item);
						keys.put(keyValue.toString(), item);
					}
				}
				// keys maps each placed item's key text to that item, and processParentChild adds
				// to it as it places children, so grandchildren can find parents placed earlier in
				// the same pass.
				processParentChild(edc, targetEdc, itemsName, itemName, pItemName,keys);
				return targetEdc;
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		private static <T extends AbstractValueObject> void processParentChild(List<T> srcEdc,List<T> targetEdc,String itemsName,String itemName,String pItemName,Map keys)
		{
			// One pass over the source list. With the order C, B, A from the example above, C
			// finds no key "2" and sets pending, B is placed and sets attached, and a second pass
			// places C.
			if(srcEdc != null && srcEdc.size()>0)
			{
				boolean attached = false;
				boolean pending = false;
				for(T item: srcEdc)
				{
					Object pKeyValue = ClassUtil.getAttribute(item, pItemName);
					Object keyValue = ClassUtil.getAttribute(item, itemName);
					// Items already in keys, whether roots or children placed earlier, are
					// skipped, so a repeated pass never adds a child twice.
					if(pKeyValue != null && !keys.containsKey(String.valueOf(keyValue)))
					{
						T pItem = (T)keys.get(pKeyValue.toString());
						if(pItem != null)
						{
							//子项必须放在List集合里面
							Object subItems = ClassUtil.getAttribute(pItem, itemsName);
							// The child is added only when the declared field type can hold a
							// List, for example List, Collection or Object; otherwise it is
							// neither placed nor counted as progress.
							Field fd = ClassUtil.getClassField(pItem.getClass(), itemsName);
							if(fd.getType().isAssignableFrom(List.class))
							{
								if(subItems  == null)
								{
									// A missing list is created through the property and then read
									// back, so the child goes into the list the parent actually
									// holds.
									ClassUtil.setAttribute(pItem, itemsName, new ArrayList<T>());
									subItems = ClassUtil.getAttribute(pItem, itemsName);
								}
								((List<T>)subItems).add(item);
								keys.put(keyValue.toString(), item);
								attached = true;
							}
						}
						else
						{
							pending = true;
						}
					}
				}
				// Repeats only while a pass placed something and something still waited. A pass
				// without progress ends it, and items whose parent never appears stay out of the
				// tree.
				if(attached && pending)
				{
					processParentChild(srcEdc, targetEdc, itemsName, itemName, pItemName,keys);
				}
			}
		}

	}
	
	
	public static final class Getter
	{
		private  Getter()
		{
			
		}
		
		/**
		 * Upper-cases with the default locale; null passes through unchanged.
		 */
		private static String transName(String name)
		{
			
			if(name == null)
			{
				return name;
			}
			return name.toUpperCase();
		}
		
		/**
		 * @param obj
		 * @param name
		 * @return 获取数据对象中的指定向性值
		 * 首先按照该类通过反射机制获取属性值，获取不到的情况通过动态属性值进行获取
		 */
		public static Object getAttribute(IDataModel obj,String name)
		{
			String attrName = transName(name);
			PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, attrName);
			if(pd != null)
			{
				Method md = pd.getReadMethod();
				if(md != null)
				{
					try {
						return md.invoke(obj, ClassUtil.EMPTY);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}else
				{
					throw new RuntimeException(MessageFormat.format("Property can't read:{0}",attrName));
				}
			}
			else
			{
				if(obj instanceof IDynamicModel)
				{
					return getDynamicAttribute((IDynamicModel)obj,attrName);
				}
				else if(obj instanceof com.syrotro.ecp.framework.model.dynamic.IDynamicModel)
				{
					Class clazz = obj.getClass();
					Method iteratorMethod = ClassUtil.getMethod(clazz,"iterator",null);
					if(iteratorMethod == null)
					{
						return null;
					}
					Iterator<Map.Entry<String,Object>> props = null;
					try {
						props = (Iterator<Map.Entry<String,Object>>)iteratorMethod.invoke(obj, null);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					if(props != null)
					{
						while(props.hasNext())
						{
							Map.Entry<String,Object> entry = props.next();
							String key = entry.getKey();
							if(key.toLowerCase().equals(attrName.toLowerCase()))
							{
								return entry.getValue();
							}
						}
					}
					return null;
				}
			}
			return null;
		}
		
		/**
		 * @param obj
		 * @param attrName
		 * @return 获取指定对象的动态属性值 
		 */
		public static Object getDynamicAttribute(IDynamicModel obj,String attrName)
		{
			String name = transName(attrName);
			DataModelEventer.beforeGetValue(obj, name);
			DynamicAttributeMap map = null;
			if(obj instanceof AbstractDynamicValueObject)
			{
				map = getValueMap((AbstractDynamicValueObject)obj);
			}
			else
			{
				map = getValueMap((DynamicValueObject)obj);
			}
			if(map.containsKey(name))
			{
				return map.get(name);
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * 判断属性是否存在
		 * @param instance
		 * @param name
		 */
		public static boolean isAttributeExists(Object instance,String name)
		{
			PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(instance, name); 
			if(pd != null)
			{
				return true;
			}
			else
			{
				DynamicAttributeMap map = null;
				if(instance instanceof AbstractDynamicValueObject)
				{
					map = ((AbstractDynamicValueObject)instance).valueMap;
				}
				else
				{
					map = ((DynamicValueObject)instance).valueMap;
				}
				return (map != null) && map.containsKey(transName(name));
			}
		}
		
		/**
		 * @param object
		 * @return 获取所有的动态属性的属性值
		 */
		public static DynamicAttributeMap getDynamicValues(IDynamicModel object)
		{
			if(object instanceof AbstractDynamicValueObject)
			{
				return getValueMap((AbstractDynamicValueObject)object);
			}
			else
			{
				return getValueMap((DynamicValueObject)object);
			}
		}
		
		/**
		 * Creates and stores the map on first use, so every later call returns that same instance.
		 */
		static DynamicAttributeMap getValueMap(AbstractDynamicValueObject object)
		{
			DynamicAttributeMap map = object.valueMap;
			if(map==null)
			{
				map=new DynamicAttributeMap();
				object.valueMap = map;
			}
			return map;
		}
		
		static DynamicAttributeMap getValueMap(DynamicValueObject object)
		{
			DynamicAttributeMap map = object.valueMap;
			if(map==null)
			{
				map=new DynamicAttributeMap();
				object.valueMap = map;
			}
			return map;
		}
		
		/**
		 * @param model
		 * @return 获取数据的存储原始值
		 */
		public static DynamicAttributeMap getOriValues(AbstractValueObject model)
		{
			return model.getOriValues();
		}
		
		/**
		 * 获取指定状态的数据列表
		 * @param dataList
		 * @param modelState
		 */
		public static <T extends AbstractValueObject> List<T> getChangeList(List<T> dataList,int modelState)
		{
			if(dataList ==null)
				return null;
			List<T> result = new DataArrayList<T>();	
			if(DataModelState.isDelete(modelState) && DataArrayList.class.isAssignableFrom(dataList.getClass())){
				DataArrayList<T> tmpList = (DataArrayList<T>)dataList;
				List<T> deleteList = tmpList.getDeletedList();
				if(deleteList!=null)
				{
					for(T model : deleteList)
					{
						model.setModelState(DataModelState.DELETE);
						result.add(model);
					}					
				}
			}
			for(T model : dataList)
			{
				
				if(DataModelState.isTrue(model.getModelState(), modelState))
				{
					result.add(model);
				}
			}
			return result;
		}
		
		/**
		 * 查询包含子对象修改的数据和对象
		 * @param dataList
		 */
		public static <T extends AbstractValueObject> List<T> getModifiedListIncludeSub(List<T> dataList)
		{
			if(dataList == null)
			{
				return null;
			}
			List<T> result=new DataArrayList<T>();
			for(T model : dataList)
		    {
				// New items are left out even when also marked modified; the rest are kept if they
				// or their sub-objects are modified.
				if(!DataModelState.isNew(model.getModelState())){
			        if(DataModelState.isModify(model.getModelState())||DataModelState.isModifySub(model.getModelState()))
					{
						result.add(model);
					}
				} 
		    }
			return result;
		}
		
		/**
		 * @param model
		 * @return 判断是否数据被修改
		 */
		public static boolean isChanged(AbstractValueObject model)
		{
			return DataModelState.isChange(model.getModelState());
		}
		
        /**
         * 获取关联属性值
         * @param dataModel
         * @param propertyName 
         * @return Object
         */
        public static Object getLevelAttribute(IValueObject dataModel, String propertyName) {
            if (StringUtil.isEmptyString(propertyName))
                throw new RuntimeException("属性名称不能为空!");
            int index = propertyName.indexOf(".");
            if (index == -1)// 说明只要到第一级即可
            {
                return getRealValue(dataModel, propertyName);
            }
            String[] tmp = propertyName.split("\\.");
            Object sub = dataModel;
            for (int level = 0; level < tmp.length; level++) {
                sub = getRealValue(sub, tmp[level]);
            }
            if(tmp.length>2&&sub!=null)
            {
                if(Collection.class.isAssignableFrom(sub.getClass()))
                {
                    List<Object> data = (List<Object>) sub;
                    for (int level = tmp.length; level > 2; level--) {
                        sub=data.get(0);
                    }      
                }
            }
            return sub;
        }
		
        /**
         * A DataArrayList is copied through its iterator and each item is read. For other
         * collections whose first element is a DataArrayList, only that element's items are read;
         * any other collection is read element by element. Dynamic models use a bean property if
         * one exists and the dynamic map otherwise.
         */
        static Object getRealValue(Object obj, String propertyName) {
            Object result = null;
            if (obj == null) {
                result = null;
            }
            else {
                if (LOG.isInfoEnabled())
                    LOG.info("获取对象[" + obj.getClass() + "],属性[" + propertyName
                            + "]的值");
                if (Collection.class.isAssignableFrom(obj.getClass())) {
                    if (obj instanceof DataArrayList) {
                        List<Object> list = new ArrayList<Object>();
                        Iterator<Object> itr = ((DataArrayList) obj).iterator();
                        while (itr.hasNext()) {
                            list.add(itr.next());
                        }
                        result = getRealValues(list, propertyName);
                    }
                    else {
                        Collection<Object> c = (Collection) obj;
                        Iterator<Object> it = c.iterator();
                        Object o = null;
                        if (it.hasNext())
                            o = it.next();
                        if (o instanceof DataArrayList) {
                            List<Object> list = new ArrayList<Object>();
                            Iterator<Object> itr = ((DataArrayList) o)
                                    .iterator();
                            while (itr.hasNext()) {
                                list.add(itr.next());
                            }
                            result = getRealValues(list, propertyName);
                        }
                        else {
                            result = getRealValues(obj, propertyName);
                        }
                    }
                }
                else if(IDynamicModel.class.isAssignableFrom(obj.getClass()))
                {
                	PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, propertyName);
                	if(pd == null)
                	{
                		return getDynamicAttribute((IDynamicModel)obj,propertyName);
                	}else
                	{
                		return ClassUtil.getAttribute(obj, propertyName);
                	}
                }
                else {
                    result = ClassUtil.getAttribute(obj, propertyName);
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        static List<Object> getRealValues(Object sub, String propertyName) {
            List<Object> result = null;
            Collection<?> coll = (Collection<?>) sub;
            if ((coll != null) && !coll.isEmpty()) {
                result = new ArrayList<Object>(coll.size());
                Iterator<?> it = coll.iterator();
                while (it.hasNext()) {
                    result.add(getRealValue(it.next(), propertyName));
                }
            }
            return result;
        }
	}
	
	public final static class Setter
	{
		private Setter(){}
		
		/**
		 * @param obj
		 * @param name
		 * @param value
		 */
		public static void setAttribute(IDataModel obj,String name,Object value)
		{
			String attrName = Getter.transName(name);
			PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, attrName);
			if(pd != null)
			{
				Method md = pd.getWriteMethod();
				if(md != null)
				{
					try {
						md.invoke(obj, ConvertUtil.toClassObject(value, pd.getPropertyType()));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}else
				{
					throw new RuntimeException(MessageFormat.format("property can't write:{0}",attrName));
				}
			}else
			{
				if(obj instanceof IDynamicModel)
				{
					setDynamicAttribute((IDynamicModel)obj,attrName, value);
				}
			}
		}
		
		/**
		 * @param obj
		 * @param attrName
		 * @param value
		 * 设置指定对象的动态属性值 
		 */
		public static void setDynamicAttribute(IDynamicModel obj,String attrName,Object value)	
		{
			String name = Getter.transName(attrName);
			DataModelEventer.beforeSetValue(obj, name, value);
			DynamicAttributeMap map = null;
			if(obj instanceof AbstractDynamicValueObject)
			{
				map = Getter.getValueMap((AbstractDynamicValueObject)obj);
			}
			else
			{
				map = Getter.getValueMap((DynamicValueObject)obj);
			}
			
			Object oldValue = map.get(name);
			map.put(name, value);
			DataModelEventer.afterSetValue(obj, name, oldValue);
		}
		
		/**
		 * @param model
		 * @param neworiValues
		 * 设置数据的初始值
		 * 
		 */
		public static void setOriValues(AbstractValueObject model,DynamicAttributeMap neworiValues)
		{
			model.setOriValues(neworiValues);
		}
		
        /**
         * Resolves all but the last segment through Getter.getRealValue and sets the last one on
         * what it reaches. For "a.b.c", count is 2, so sub becomes a and then a.b, and c is set
         * there. A collection along the path sets every element; a null makes the call do nothing.
         */
        public static void setLevelAttribute(IValueObject dataModel,
                String propertyName, Object newValue) {
            if (StringUtil.isEmptyString(propertyName))
                throw new RuntimeException("属性名称不能为空!");
            int index = propertyName.indexOf(".");
            if (index == -1)// 说明只要到第一级即可
            {
                setRealValue(dataModel, propertyName, newValue);
            }
            else {
                String[] tmp = propertyName.split("\\.");
                Object sub = dataModel;
                int level = 0;
                int count = tmp.length - 1;
                for (; level < count; level++) {
                    sub = Getter.getRealValue(sub, tmp[level]);
                }
                setRealValue(sub, tmp[level], newValue);
            }
        }

        /**
         * Collections are walked recursively, so nested lists reach every leaf object. Dynamic
         * models use their bean property if present and otherwise the dynamic map with its events.
         */
        static void setRealValue(Object obj, String propertyName,
                Object newValue) {
            if (obj == null) {
                return;
            }
            if (LOG.isInfoEnabled())
                LOG.info("给对象[" + obj + "],属性[" + propertyName + "]设置值["
                        + newValue + "]");
            if (Collection.class.isAssignableFrom(obj.getClass())) {
                Collection<?> coll = (Collection<?>) obj;
                if (!coll.isEmpty()) {
                    Iterator<?> it = coll.iterator();
                    while (it.hasNext()) {
                        setRealValue(it.next(), propertyName, newValue);
                    }
                }
            }
            else if(IDynamicModel.class.isAssignableFrom(obj.getClass())){
            	PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, propertyName);
            	if(pd == null)
            	{
            		setDynamicAttribute((IDynamicModel)obj,propertyName,newValue);
            	}else
            	{
            		ClassUtil.setAttribute(obj, propertyName, newValue);
            	}
            }
            else{
                ClassUtil.setAttribute(obj, propertyName, newValue);
            }
        }

	}
	
	

	public static final DataModelEventManager EVENTER = DataModelEventManager.INSTANCE;
	
	
}
