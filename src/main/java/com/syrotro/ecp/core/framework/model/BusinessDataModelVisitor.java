/*
 * Reads, writes and converts attributes of data-model objects, combining JavaBean properties found
 * by reflection with a per-object dynamic attribute map. Getter and Setter look a name up as a
 * declared property first and fall back to the dynamic map, which is created lazily and keyed by
 * upper-case names. Dynamic reads and writes notify DataModelEventer before, and for writes after,
 * the map access. Util copies one model into another type, fills a model from a Map, and builds a
 * parent-child tree from a flat list. The dotted-path methods walk nested objects one segment at a
 * time, fanning out across collection elements.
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

/**
 * 
* <p>Title:业务数据模型访问器类</p>
* <p>Description:获取和设置业务对象的值Util，并且提供业务数据DO通用的Event模型管理</p>
 */
public final class BusinessDataModelVisitor {
	//1、屏蔽默认构造函数
	private BusinessDataModelVisitor(){
		
	}
	
	//2、定义变量
	/**
	 * 日志类实例
	 */
	private static final IEcpLog LOG = EcpLogFactory.getLog(BusinessDataModelVisitor.class);
	/**
	 * 事件管理器
	 */
	public static final DataModelEventManager EVENTER = DataModelEventManager.INSTANCE;
		
	/**
	 * 
	 * <p>Description:各种工具方法</p>
	 */
	public static final class Util {
		//1、屏蔽默认构造函数
		private Util(){
			
		}
		//2、定义变量
		private static final IEcpLog LOG = EcpLogFactory.getLog(BusinessDataModelVisitor.class); 
		/**
		 * 该方法提供动态Model强制转型，主要用于转向DataObject或直接的DynamicValueObject
		 * @param <ST>
		 * @param <T>
		 * @param srcObj
		 * @param targetType
		 * @return
		 */
		public static <ST extends IDynamicModel,T extends IDynamicModel  > T castToType(ST srcObj, Class<T> targetType){
			// Passes no converter, so a source property whose type the target cannot take is left
			// unset and only logged at debug level.
			return castToType(srcObj,targetType,null);
		}
		
		/**
		 * 
		 * <p>Title:castToType</p>
		 * @param <ST>
		 * @param <T>
		 * @param srcObj
		 * @param targetType
		 * @param event
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public static <ST extends IDynamicModel,T extends IDynamicModel> T castToType(ST srcObj, Class<T> targetType,IDataModelCastTypeNotMatchEvent event){
			Class<?> srcCls = srcObj.getClass();
			// A source already of the target type is returned as is, not copied, so later changes
			// through the result also change the source.
			if (srcCls == targetType || targetType.isAssignableFrom(srcCls)) return (T)srcObj;
			T targetObj = null;
			try{
				// newInstance needs an accessible no-argument constructor; any failure is rethrown
				// unchecked with the class name.
				targetObj = targetType.newInstance();
			}catch(Exception e){
				throw new RuntimeException(MessageFormat.format("指定的类实例化失败:{0}",targetType.getName()),e);
			}
			Map propMap = ClassUtil.getInstancePropertyMap(srcObj);
			Map targetPropMap = ClassUtil.getInstancePropertyMap(targetType);
			Iterator it = propMap.entrySet().iterator();
			Object srcValue = null;
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry) it.next();
				PropertyDescriptor pd = (PropertyDescriptor) entry.getValue();
				String name = pd.getName();
				Method md = pd.getWriteMethod();
				// Only source properties that have a setter are copied; read-only properties are
				// skipped.
				if(md == null) continue;
				srcValue = ClassUtil.getAttribute(srcObj, name);
				PropertyDescriptor tartetPd = (PropertyDescriptor)targetPropMap.get(entry.getKey());
				// A null source value is written through as is, clearing the target property; only
				// non-null values go through the type check.
				if(srcValue != null){
					Class<?> clazz = pd.getPropertyType();
					Class<?> targetClazz = tartetPd.getPropertyType();
					//目标属性类型可由源属性类型赋值时直接设置
					if (targetClazz.isAssignableFrom(clazz)) targetObj.set(name, srcValue);
					else  {
						// The converter receives the value, the property name and the target type,
						// and whatever it returns is set.
						if(event != null) targetObj.set(name, event.castTo(srcValue, name, targetClazz));
						else {
							if(LOG.isDebugEnabled()){
								LOG.debug(MessageFormat.format("{0}的类型不兼容，没有被设置", name));
							}
						}
					}
				}else targetObj.set(name, srcValue);
			}
			// putAll adds to and overwrites keys already set on the target, and the values
			// themselves are shared between source and target, not cloned.
			if (AbstractDynamicValueObject.class.isAssignableFrom(targetType)){
				// The source map is read from whichever dynamic base the source has. Only a
				// non-empty source map is merged into the target's lazily created map.
				DynamicAttributeMap srcMap = srcObj instanceof AbstractDynamicValueObject ? ((AbstractDynamicValueObject)srcObj).valueMap
						: srcObj instanceof DynamicValueObject ? ((DynamicValueObject)srcObj).valueMap : null;
				if (srcMap != null && srcMap.size() > 0){
					Getter.getDynamicValues((AbstractDynamicValueObject)targetObj).putAll(srcMap);
				}
			}else if (DynamicValueObject.class.isAssignableFrom(targetType)){
				DynamicAttributeMap srcMap = srcObj instanceof DynamicValueObject ? ((DynamicValueObject)srcObj).valueMap
						: srcObj instanceof AbstractDynamicValueObject ? ((AbstractDynamicValueObject)srcObj).valueMap : null;
				if (srcMap != null && srcMap.size() > 0){
					Getter.getDynamicValues((DynamicValueObject)targetObj).putAll(srcMap);
				}
			}
			
			return targetObj;
		}
		
		/**
		 * 该方法主要用于Map到DataObject对象的转换
		 * <p>Title:castToType</p>
		 * @param <ST>
		 * @param <T>
		 * @param srcObj
		 * @param targetType
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public static <ST extends Map,T extends IDynamicModel> T castToType(ST srcObj, Class<T> targetType){
			// Returns the map itself only when the target type is its exact class; a subclass
			// match does not short-circuit here.
			if (srcObj.getClass() == targetType) {
				return (T)srcObj;
			}
			T targetObj = null;
			try{
				targetObj = targetType.newInstance();
			}catch(Exception e){
				throw new RuntimeException(MessageFormat.format("指定的类实例化失败:{0}",targetType.getName()),e);
			}
			Map propMap = srcObj;
			Iterator it = propMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry) it.next();
				Object value = entry.getValue();
				// Every key must be a String or the cast throws; each entry goes through the
				// target's own set method.
				String name = (String) entry.getKey();
				targetObj.set(name, value);
			}
			return targetObj;
		}
		
		/**
		 * 将一个层级关系的数据集合转换为树状的层级结构
		 * @param <T>
		 * @param edc
		 * @param itemsName
		 * @param itemName
		 * @param pItemName
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public static <T extends AbstractValueObject> List<T> castToParentChild(List<T> edc, String itemsName, String itemName, String pItemName){
			// A null or empty list yields null, not an empty list.
			if (edc != null && edc.size() > 0){
				List<T> targetEdc = new ArrayList<T>();
				Map<String, T> keys = new HashMap<String, T>();
				for (T item : edc){
					Object pKeyValue = ClassUtil.getAttribute(item, pItemName);
					Object keyValue = ClassUtil.getAttribute(item, itemName);
					// Items with a null parent key become roots and are registered under their
					// key's string form; the returned list holds only these roots, and the rest
					// hang under each parent's itemsName list.
					if(pKeyValue == null){
						targetEdc.add(item);
						keys.put(keyValue.toString(), item);
					}
				}
				// For A(id 1, no parent), C(id 3, parent 2), B(id 2, parent 1), the roots are [A];
				// the first pass defers C, attaches B to A and registers "2", so a second pass
				// attaches C to B. Items whose parent never appears are left out of the result.
				processParentChild(edc, targetEdc, itemsName, itemName, pItemName, keys);
				return targetEdc;
			}
			return null;
		}
		
		/**
		 * 具体的转换算法
		 * @param <T>
		 * @param srcEdc
		 * @param targetEdc
		 * @param itemsName
		 * @param itemName
		 * @param pItemName
		 * @param keys
		 */
		private static <T extends AbstractValueObject> void processParentChild(List<T> srcEdc, List<T> targetEdc, String itemsName, String itemName, String pItemName, Map keys){
			if (srcEdc != null && srcEdc.size() > 0){
				// The rescan runs only if this pass registered something; each rescan adds at
				// least one key, so the recursion depth is bounded by the list size.
				int before = keys.size();
				boolean pending = false;
				for (T item : srcEdc){
					Object pKeyValue = ClassUtil.getAttribute(item, pItemName);
					Object keyValue = ClassUtil.getAttribute(item, itemName);
					// Registered items are skipped, so a rescan never adds a child twice. Lookups
					// use the string forms, as the keys are stored via toString.
					if(pKeyValue != null && !keys.containsKey(String.valueOf(keyValue))){
						T pItem = (T)keys.get(pKeyValue.toString());
						if (pItem != null){
							Object subItems = ClassUtil.getAttribute(pItem, itemsName);
							Field fd = ClassUtil.getClassField(pItem.getClass(), itemsName);
							// The child field must be declared as List or a supertype of it;
							// otherwise the item is neither attached nor registered, and does not
							// mark the pass as pending.
							if(fd.getType().isAssignableFrom(List.class)){
								if (subItems == null){
									// A null child list is replaced by a new ArrayList and read
									// back, so the add goes to the list the parent actually holds.
									ClassUtil.setAttribute(pItem, itemsName, new ArrayList<T>());
									subItems = ClassUtil.getAttribute(pItem, itemsName);
								}
								((List)subItems).add(item);
								// Registering the child lets items later in the same pass use it
								// as their parent.
								keys.put(keyValue.toString(), item);
							}
						}else{
							// A parent not registered yet defers this item. Parents listed after
							// their children get placed in this pass, and the list is rescanned
							// while a pass registers new items.
							pending = true;
						}					 
					}
				}
				if (pending && keys.size() > before){
					processParentChild(srcEdc, targetEdc, itemsName, itemName, pItemName, keys);
				}
			}
		}
		
		
		
	}
		
	/**
	 * 获取属性值的公共方法
	 */
	public static final class Getter {
		//1、屏蔽默认构造函数
		private  Getter(){
			
		}
		//2、定义方法
		private static String transName(String name) {
			// Upper-casing makes dynamic names case-insensitive for callers using these methods;
			// null passes through unchanged.
			if (name == null) return name;
			return name.toUpperCase();
		}
		//---------------------------------------获取属性值的方法----------------------------------------
		/**
		 * <p>Title:getAttribute</p>
		 * <p>Description:获取属性值的方法</p>
		 * @param obj
		 * @param name
		 * @return
		 */
		public static Object getAttribute(IDataModel obj, String name){
			String attrName = transName(name);
			PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, attrName);
			// A declared property wins over a dynamic attribute of the same name; a property
			// without a getter throws instead of falling back.
			if (pd != null) {
				Method md = pd.getReadMethod();
				if (md != null){
					try{
						return md.invoke(obj, ClassUtil.EMPTY);
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}else{
					throw new RuntimeException(MessageFormat.format("Property can't read:{0}",attrName));
				}
			}else{
				// A non-dynamic object gives null for an unknown name instead of throwing.
				if (obj instanceof IDynamicModel){
					return getDynamicAttribute((IDynamicModel)obj, attrName);
				}else{
					return null;
				}
			}
		}
		
		/**
		 * <p>Title:getDynamicAttribute</p>
		 * <p>Description:获取动态属性</p>
		 * @param obj
		 * @param attrName
		 * @return
		 */
		public static Object getDynamicAttribute(IDynamicModel obj, String attrName){
			String name = transName(attrName);
			//处理属性读取事件
			DataModelEventer.beforeGetValue(obj, name);
			DynamicAttributeMap map = null;
			if (obj instanceof AbstractDynamicValueObject){
				// Any IDynamicModel that is not an AbstractDynamicValueObject is cast to
				// DynamicValueObject; reading also creates an empty map on an object that has
				// none.
				map = getValueMap((AbstractDynamicValueObject)obj);
			}else{
				map = getValueMap((DynamicValueObject)obj);
			}
			// An absent key and a key mapped to null both return null.
			if (map.containsKey(name)){
				return map.get(name);
			}
			return null;
		}
		
		/**
		 * <p>Title:isAttributeExists</p>
		 * <p>Description:该方法检查一个实例的属性是否存在</p>
		 * @param instance
		 * @param name
		 * @return
		 */
		public static boolean isAttributeExists(Object instance, String name){
			// The property lookup uses the name as given while the dynamic check upper-cases it;
			// the map field is read directly, so this check never creates a map.
			PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(instance, name);
			if (pd != null) return true;
			DynamicAttributeMap map = null;
			if (instance instanceof AbstractDynamicValueObject){
				map = ((AbstractDynamicValueObject)instance).valueMap;
			}else{
				map = ((DynamicValueObject)instance).valueMap;
			}
			return (map != null && map.containsKey(transName(name)));
		}
	
		
		/**
		 * <p>Title:getDynamicValues</p>
		 * <p>Description:获取动态属性列表</p>
		 * @param object
		 * @return
		 */
		public static DynamicAttributeMap getDynamicValues(IDynamicModel object){
			// Returns the live map, created if missing, so changes to it change the object.
			if (object instanceof AbstractDynamicValueObject){
				return getValueMap((AbstractDynamicValueObject)object);
			}else{
				return getValueMap((DynamicValueObject)object);
			}
		}
		
		/**
		 * <p>Title:getValueMap</p>
		 * <p>Description:获取SimpleMap</p>
		 * @param object
		 * @return
		 */
		static DynamicAttributeMap getValueMap(AbstractDynamicValueObject object){
			DynamicAttributeMap map = object.valueMap;
			// The new map is stored back on the object, so every later call returns the same
			// instance.
			if (map == null){
				map = new DynamicAttributeMap();
				object.valueMap = map;
			}
			return map;
		}
		
		/**
		 * <p>Title:getValueMap</p>
		 * <p>Description:获取SimpleMap</p>
		 * @param object
		 * @return
		 */
		static DynamicAttributeMap getValueMap(DynamicValueObject object){
			DynamicAttributeMap map = object.valueMap;
			if (map == null){
				map = new DynamicAttributeMap();
				object.valueMap = map;
			}
			return map;
		}
		
		/**
		 * 获取原始值的方法
		 * <p>Title:getOriValues</p>
		 * @param model
		 * @return
		 */
		public static DynamicAttributeMap getOriValues(AbstractValueObject model){
			return model.getOriValues();
		}
		
		/**
		 * 获取指定的变化对象集合的方法
		 * <p>Title:getChangeList</p>
		 * @param <T>
		 * @param dataList
		 * @param modelState
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public static <T extends IDataModel> List<T> getChangeList(List<T> dataList, int modelState){
			// On non-null input the result is a new DataArrayList, even when nothing matches.
			if(dataList == null){
				return null;
			}
			List<T> result = new DataArrayList<T>();
			//如果是删除则优先进行处理
			if(DataModelState.isDelete(modelState) && DataArrayList.class.isAssignableFrom(dataList.getClass())){
				DataArrayList<T> tmpList = (DataArrayList<T>)dataList;
				List<T> deleteList = tmpList.getDeletedList();
				if(deleteList != null){
					for(T model:deleteList){
						model.setModelState(DataModelState.DELETE);
						result.add(model);
					}
				}
			}

			for(T model: dataList){
				if(DataModelState.isTrue(model.getModelState(), modelState)){
					result.add(model);
				}
			}
			return result;
			
		}
		
		public static <T extends IDataModel> List<T> getModifiedListIncludeSub(List<T> dataList){
			if(dataList == null){
				return null;
			}
			List<T> result = new DataArrayList<T>();
			for(T model:dataList){
				// New items are excluded even when flagged as modified, and entries in a deleted
				// list are not considered.
				if(!DataModelState.isNew(model.getModelState()) && (DataModelState.isModify(model.getModelState()) || DataModelState.isModifySub(model.getModelState()))){				
						result.add(model);
				}
			}
			return result;
		}
	
		/**
		 * <p>Title:isChanged</p>
		 * <p>Description:判断对象是否修改的方法</p>
		 * @param model
		 * @return
		 */
		public static boolean isChanged(AbstractValueObject model){
			return DataModelState.isChange(model.getModelState());
		}
		

		public static Object getLevelAttribute(IValueObject dataModel, String propertyName) {
			if(StringUtil.isEmptyString(propertyName)){
				throw new RuntimeException("属性名称不能为空!");
			}
			
			int index = propertyName.indexOf(".");
			if(index == -1){
				return getRealValue(dataModel, propertyName);
			}else{
				// For "lines.qty" on a model whose lines property is a list of two items, the walk
				// returns the two qty values as a list.
				String[] st = propertyName.split("\\.");
				Object sub = dataModel;
				
				for(int level = 0;level < st.length; level++){
					sub = getRealValue(sub, st[level]);	
				}
				
				// With three or more segments a collection result is reduced to its first element;
				// the loop reads index 0 each time, so it yields data.get(0) at any depth, e.g.
				// "a.lines.qty" returns only the first qty.
				if(st.length > 2 && sub != null){
					if(Collection.class.isAssignableFrom(sub.getClass())){
						List<Object> data = (List<Object>)sub;
						
						int level = st.length;
						
						while (level > 2){
							sub = data.get(0);
							level--;
						}
					}
				}
				
				return sub;
			}
		}

		@SuppressWarnings("unchecked")
		static Object getRealValue(Object obj, String propertyName){
			if(obj != null){
				if (LOG.isInfoEnabled()){
					LOG.info("获取对象[" + obj.getClass() + "],属性[" + propertyName + "]的值");
				}
				if(Collection.class.isAssignableFrom(obj.getClass())){
					if(obj instanceof DataArrayList){
						// A DataArrayList is copied through its iterator into a plain ArrayList,
						// then each element is resolved.
						List<Object> list = new ArrayList<Object>();
						Iterator<Object> itr = ((DataArrayList<Object>)obj).iterator();
						while(itr.hasNext()){
							list.add(itr.next());
						}
						return getRealValues(list, propertyName);
					}else{
						Collection<Object> c = (Collection<Object>)obj;
						Iterator<Object> it = c.iterator();
						Object o = null;
						// For other collections only the first element is inspected: if it is
						// itself a DataArrayList, such as a list of lists from an earlier fan-out,
						// only that inner list is used and the other elements are ignored.
						if(it.hasNext()){
							o = it.next();
						}
						if(o instanceof DataArrayList){
							List<Object> list = new ArrayList<Object>();
							Iterator<Object> itr = ((DataArrayList<Object>)o).iterator();
							while(itr.hasNext()){
								list.add(itr.next());
							}
							return getRealValues(list, propertyName);
						}else{
							return getRealValues(obj, propertyName);
						}
					}
				}else{
					// For dynamic models a declared property is read through ClassUtil and any
					// other name goes to the dynamic map, where it is upper-cased.
					if(IDynamicModel.class.isAssignableFrom(obj.getClass())){
						PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, propertyName);
						if (pd == null){
							return getDynamicAttribute((IDynamicModel)obj, propertyName);
						} else {
							return ClassUtil.getAttribute(obj, propertyName);
						}
						
					}else{
						return ClassUtil.getAttribute(obj, propertyName);
					}					
				}	
			}else{
				return null;
			}			
		}

		static List<Object> getRealValues(Object sub, String propertyName) {
			List<Object> result = null;
			
			Collection<?> coll = (Collection<?>)sub;
			
			// A null or empty collection yields null; otherwise the result has one entry per
			// element in iteration order, nulls included, and nested collections give nested
			// lists.
			if(coll != null && !coll.isEmpty()){
				result = new ArrayList<Object>(coll.size());
				
				Iterator<?> it = coll.iterator();
				while(it.hasNext()){
					result.add(getRealValue(it.next(), propertyName));
				}
			}
			return result;
		}
	

	}

	/**
	 * 设置属性值的公共方法
	 */
	public static final class Setter {
		//1、屏蔽默认构造函数
		private Setter(){
			
		}
		//---------------------------------------设置属性值的方法---------------------------------------
		/**
		 * 设置对象的属性值的方法
		 * <p>Title:setAttribute</p>
		 * @param obj
		 * @param name
		 * @param value
		 */
		public static void setAttribute(AbstractValueObject obj, String name, Object value){
			// As in getAttribute, the name is upper-cased and a declared property takes precedence
			// over the dynamic map.
			String attrName = Getter.transName(name);
			PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, attrName);
			if (pd != null){
				Method md = pd.getWriteMethod();
				if (md != null){
					try{
						// ConvertUtil converts the value to the property type before the setter
						// runs; conversion or setter failures are rethrown unchecked.
						md.invoke(obj, ConvertUtil.toClassObject(value, pd.getPropertyType()));
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}else{
					throw new RuntimeException(MessageFormat.format("property can't write:{0}",attrName));
				}			
			}else{
				// An unknown name on a non-dynamic object is ignored without error.
				if (obj instanceof IDynamicModel){
					setDynamicAttribute((IDynamicModel)obj, attrName, value);
				}
			}		
		}
		
		/**
		 * <p>Title:setDynamicAttribute</p>
		 * <p>Description:设置动态属性</p>
		 * @param obj
		 * @param attrName
		 * @param value
		 */
		public static void setDynamicAttribute(IDynamicModel obj, String attrName, Object value){
			String name = Getter.transName(attrName);
			//触发设置动态属性前的事件
			DataModelEventer.beforeSetValue(obj, name, value);
			DynamicAttributeMap map = null;
			if (obj instanceof AbstractDynamicValueObject){
				map = Getter.getValueMap(((AbstractDynamicValueObject)obj));
			}else{
				map = Getter.getValueMap(((DynamicValueObject)obj));
			}
			Object oldValue = map.get(name);
			// Writing null stores a null entry rather than removing the key, so isAttributeExists
			// still reports it.
			map.put(name, value);
			DataModelEventer.afterSetValue(obj, name, oldValue);
		}
		
		/**
		 * 设置原始值
		 * <p>Title:setOriValues</p>
		 * @param model
		 * @param neworiValues
		 */
		public static void setOriValues(AbstractValueObject model, DynamicAttributeMap neworiValues){
			model.setOriValues( neworiValues);
		}
		
		public static void setLevelAttribute(IValueObject dataModel, String propertyName, Object newValue){
			if(StringUtil.isEmptyString(propertyName)){
				throw new RuntimeException("属性名称不能为空!");
			}

			int index = propertyName.indexOf(".");
			if(index == -1){
				setRealValue(dataModel, propertyName, newValue);
			}else{
				// "a.lines.qty" reads a, then its lines list, and sets qty on every element of
				// that list.
				String[] st = propertyName.split("\\.");
				Object sub = dataModel;
				int level = 0;
				int count = st.length - 1;
				for(; level < count; level++){//需要获取最后一级的父对象
					sub = Getter.getRealValue(sub, st[level]);
				}
				
				setRealValue(sub, st[level], newValue);//此处的sub可能是集合，也可能不是集合
				
			}			
		}
		
		@SuppressWarnings("unchecked")
		static void setRealValue(Object obj, String propertyName, Object newValue){
			// A null target, such as a missing intermediate value, is ignored without error.
			if(obj != null){
				if (LOG.isInfoEnabled()){
					LOG.info("给对象[" + obj + "],属性[" + propertyName + "]设置值[" + newValue + "]");
				}
				// Collections are handled element by element, recursing into nested collections;
				// an empty one does nothing.
				if(Collection.class.isAssignableFrom(obj.getClass())){//判断是否是集合
					Collection<?> coll = (Collection<?>)obj;
					
					if(!coll.isEmpty()){
						Iterator<?> it = coll.iterator();
						while(it.hasNext()){
							setRealValue(it.next(), propertyName, newValue);
						}
					}
				}else{
					// A declared property goes through ClassUtil, and other names on dynamic
					// models go to setDynamicAttribute, which fires the set events.
					if(IDynamicModel.class.isAssignableFrom(obj.getClass())){
						PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(obj, propertyName);
						if (pd == null){
							setDynamicAttribute((IDynamicModel)obj, propertyName, newValue);
						} else {
							ClassUtil.setAttribute(obj, propertyName, newValue);
						}					
					}else{
						ClassUtil.setAttribute(obj, propertyName, newValue);
					}
				}				
			}			
		}
				
		
		
	}
		
	
	
}
