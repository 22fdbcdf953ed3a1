/*
 * Adds extra members to JSON objects while a serializer is writing them: a "jcls" class-name
 * member, the original values of changed fields, and the properties of dynamic models flagged by
 * "__dynamic":1. weavingClsAfter picks the branch by the object's type. A value object with
 * original values writes them under "_oldValue"; if it is also a dynamic model, its dynamic map
 * follows. A DynamicEntity writes its iterated properties. Any other model of the second
 * dynamic-model interface goes to writeIDynamicModel, which reaches its values by reflection. Each
 * value is turned into JSON by one shared JSONService, with or without jcls as serializer.isJcls()
 * says, and nested entities go to weavingEntityToJSON.
 */
package com.syrotro.ecp.service.json.impl.weaving;

import com.syrotro.alibaba.fastjson.serializer.DateSerializer;
import com.syrotro.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.DataModelVisitor;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.entity.EntityHelper;
import com.syrotro.ecp.service.json.impl.JSONService;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 逻辑流程：
 * 序列化时把对象当前在内存的jcls信息和改变后的key-value值同时作为json返回；
 */
public class ClassWeaving {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static ClassWeaving instance;
	
	public static ClassWeaving getInstance() {
		if (instance==null) {
			instance = new ClassWeaving();
		}
		return instance;
	}
	
	private JSONService service = null;
	
	/**
	 * Keyed by property name; getDynamicPropClass reads it by propName alone.
	 */
	private static Map<String, Class<?>> clsMap = new ConcurrentHashMap<String, Class<?>>();
	
	public ClassWeaving(){
		service = new JSONService();
	}
	
	/**
	 * Writes the separator, then "jcls":"<class name>" and a comma, and returns ','. For example,
	 * separator '{' and an object of class a.B write {"jcls":"a.B", to the writer. A null object
	 * writes nothing and hands back the separator unchanged.
	 */
	public char writeJCLS(char seperator, JSONSerializer serializer, Object obj) {
		if (obj==null)
			return seperator;
		
		SerializeWriter writer = serializer.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append(seperator).append("\"jcls\"").append(":")
			.append("\"").append(obj.getClass().getName()).append("\"");
		
		writer.write(sb.toString());
		writer.write(',');
		
		return ',';
	}
	

	public char weavingClsBefore(char seperator, JSONSerializer serializer, Object obj) {
		return seperator;
	}
	
	public void weavingClsAfter(char seperator, JSONSerializer serializer, Object obj) throws IOException {
		SerializeWriter writer = serializer.getWriter();
		
		if (obj instanceof AbstractValueObject) {
			// Only a non-empty map of original values produces the "_oldValue" member.
			Map<String, Object> oriMap = DataModelVisitor.Getter.getOriValues((AbstractValueObject)obj);
			if (oriMap!=null && oriMap.size()>0) {
				writer.write(',');
				writer.write("\"");
				writer.write(ClassWeavingContext.CHANGE_FIELD_NAME);
				writer.write("\"");
				writer.write(":");
				
				Object oldValue = oriMap;
				if (obj instanceof AbstractValueObject) {
					// An "_oldValue" attribute stored on the object itself takes priority; the map
					// of original values is used only when that attribute is null.
					oldValue = DataModelVisitor.Getter.getAttribute((AbstractValueObject)obj, ClassWeavingContext.CHANGE_FIELD_NAME);
					if (oldValue==null)	
						oldValue = oriMap;
				}
				if (serializer.isJcls()) {
					writer.write(service.toJsonString(oldValue));
				} else {
					writer.write(service.toJsonWithoutJcls(oldValue));
				}
			}
			
			if (obj instanceof IDynamicModel) {
				Map<String, Object> dyMap = DataModelUtil.getDynamicValues((IDynamicModel)obj);
				if (dyMap!=null) {
					writer.write(',');
					writer.write("\"");
					writer.write("__dynamic");
					writer.write("\"");
					writer.write(":");					
					// The flag is written as the number 1, not the string "1".
					writer.write("1");

					Iterator<Entry<String, Object>> props = dyMap.entrySet().iterator();
					while(props.hasNext()) {
						Entry<String, Object> entry = props.next();
						String key = entry.getKey();
						// Outside jcls mode, a dynamic "jcls" key is dropped, so class names stay
						// out of the output.
						if (!serializer.isJcls() && ClassWeavingContext.CLASS_NAME.equalsIgnoreCase(key))
							continue;
						
						String valueJsonStr = null;
						Object value = entry.getValue();
						if (value!=null) {
							// A nested dynamic model is handed to weavingEntityToJSON, which
							// writes its own key and separator, so nothing is written here for it.
							if (value instanceof IDynamicModel) {
								weavingEntityToJSON(seperator, serializer, value, key);
								continue;
							}
							
							writer.write(seperator);
							writer.write("\"");
							writer.write(key);
							writer.write("\"");
							writer.write(":");

							// Each element is serialized on its own and joined with commas, so an
							// empty list writes [] and a list of two gives [e1,e2].
							if (value instanceof List) {
								writer.write("[");
								List<?> list = (List<?>)value;
								for (int i=0;i<list.size();i++) {
									Object listObj = list.get(i);
									if (serializer.isJcls()) {
										valueJsonStr = service.toJsonString(listObj);
									} else {
										valueJsonStr = service.toJsonWithoutJcls(listObj);
									}
									writer.write(valueJsonStr);
									if (i<list.size()-1)
										writer.write(",");	
								}
								writer.write("]");
								continue;
							}

							// Only an exact java.util.Date goes to DateSerializer; subclasses fail
							// this equality test and go through JSONService instead.
							if (value.getClass()==Date.class) {
								DateSerializer.instance.write(serializer, value, key, value.getClass());
								continue;
							}
							
							if (serializer.isJcls()) {
								valueJsonStr = service.toJsonString(value);
							} else {
								valueJsonStr = service.toJsonWithoutJcls(value);
							}
							writer.write(valueJsonStr);
						}
					}
				}
			}
		} else if (obj instanceof DynamicEntity) {
			// Unlike the other branches, this one writes "jcls" keys in both modes.
			DynamicEntity model = (DynamicEntity)obj;

			Iterator<Entry<String, Object>> props = model.iteratorProperties();
			writer.write(',');
			writer.write("\"");
			writer.write("__dynamic");
			writer.write("\"");
			writer.write(":");
			writer.write("1");

			while(props.hasNext()) {
				Entry<String, Object> entry = props.next();
				String key = entry.getKey();
				String valueJsonStr = null;
				Object value = entry.getValue();
				if (value!=null) {
					// Lists are checked before nested entities here, so a list of entities is
					// serialized element by element.
					if (value instanceof List) {
						writer.write(seperator);
						writer.write("\"");
						writer.write(key);
						writer.write("\"");
						writer.write(":");
						writer.write("[");
						List<?> list = (List<?>)value;
						for (int i=0;i<list.size();i++) {
							Object listObj = list.get(i);
							if (serializer.isJcls()) {
								valueJsonStr = service.toJsonString(listObj);
							} else {
								valueJsonStr = service.toJsonWithoutJcls(listObj);
							}
							writer.write(valueJsonStr);
							if (i<list.size()-1)
								writer.write(",");	
						}
						writer.write("]");
						continue;
					}
					
					//not support
					if (value instanceof DynamicEntity) {
						weavingEntityToJSON(seperator, serializer, value, key);
						continue;
					}
					
					writer.write(seperator);
					writer.write("\"");
					writer.write(key);
					writer.write("\"");
					writer.write(":");
					if (value.getClass()==Date.class) {
						DateSerializer.instance.write(serializer, value, key, value.getClass());
						continue;
					}
					
					if (serializer.isJcls()) {
						valueJsonStr = service.toJsonString(value);
					} else {
						valueJsonStr = service.toJsonWithoutJcls(value);
					}
					writer.write(valueJsonStr);
				}							
			}

		} else {
			// This is the fully qualified framework interface, a different type from the imported
			// IDynamicModel.
			if (obj instanceof com.syrotro.ecp.framework.model.dynamic.IDynamicModel) {
				writeIDynamicModel(seperator, serializer, obj);
			}
		}	
	}

	/**
	 * Returns true exactly when dynamicObj is a DynamicEntity; the list argument is not read.
	 */
	public boolean checkIsEntityList(Object dynamicObj, List<Object> list) {
		if (!(dynamicObj instanceof DynamicEntity)) {
			return false;
		}
		return true;
	}
	
	public char weavingJCLSToJSON1(JSONSerializer serializer, Object dynamciObj){
		return ',';
	}
	
	
	/***
	 * 把实体当作一个节点插入到json串中
	 * @param seperator
	 * @param serializer
	 * @param dynamciObj
	 * @param fieldName
	 * @return
	 */
	public char weavingJCLSToJSON(char seperator, JSONSerializer serializer, Object dynamciObj, String fieldName) {
		//转换整个类的栏为系统的jcls
		writeJCLS(seperator, serializer, dynamciObj);
		// Returns ',' whether or not writeJCLS wrote anything, and fieldName is not used.
		return ',';
	}
	
	
	/***
	 * 把动态实体当作一个节点插入到json串中
	 * @param seperator
	 * @param serializer
	 * @param dynamciObj
	 * @param fieldName
	 * @return
	 */
	public char weavingEntityToJSON(char seperator, JSONSerializer serializer, Object dynamciObj, String fieldName) {
		// Writes a nested entity as a placeholder with sibling id and class members. For fieldName
		// "owner", it writes <sep>"owner":{},"__IDowner":"<ids>","__CLSowner":"<entity name>". It
		// returns ',' after writing and the incoming separator otherwise.
		char c = seperator;
		if (dynamciObj!=null && dynamciObj instanceof DynamicEntity) {
			SerializeWriter writer = serializer.getWriter();
			DynamicEntity entity = (DynamicEntity)dynamciObj;
			Map<String, Object> idMap = getIdByEntity(entity);
			// Nothing is written unless the entity yields at least one id value.
			if (idMap!=null && idMap.size()>0) {
				//转换栏目
				writer.write(c);
				writer.write("\"");
				writer.write(fieldName);
				writer.write("\"");
				writer.write(":");				
				
				//写原对象
				writer.write("{");
				writer.write("}");
				
				//写id属性
				c = ',';
				writer.write(c);
				writer.write("\"");
				writer.write("__ID" + fieldName);
				writer.write("\"");
				writer.write(":");
				writer.write("\"");
				Iterator<Entry<String, Object>> it = idMap.entrySet().iterator();
				while(it.hasNext()){
					Object value = it.next().getValue();
					// Every id value is serialized and concatenated with no separator inside the
					// one quoted string.
					writer.write(service.toJsonString(value));
				}
				writer.write("\"");
				writer.write(c);
				writer.write("\"__CLS" + fieldName);
				writer.write("\"");
				writer.write(":");
				writer.write("\"");
				writer.write(EntityHelper.getEntityName(entity));
				writer.write("\"");
			}
		}
		return c;
	}

	/**
	 * Returns a new empty HashMap for any entity.
	 */
	private Map<String, Object> getIdByEntity(Object entity) {
		Map<String, Object> idMap = new HashMap<String, Object>();
		
		return idMap;
	}

	/**
	 * Returns null for every class name and id.
	 */
	public DynamicEntity getEntityById(String clsName, Object id) {
		return null;
	}
	
	public Class<?> getDynamicPropClass(String entityName, String propName) {
		return clsMap.get(propName);
	}
	
	/**
	 * 兼容类型的拦截
	 * @param seperator
	 * @param serializer
	 * @param obj
	 * @throws IOException
	 */
	public void writeIDynamicModel(char seperator, JSONSerializer serializer, Object obj) throws IOException {
		// Finds the entries either through the object's no-argument "iterator" method or, when the
		// class has none, through reflection. That second route calls the static getDynamicValues
		// on the second nested class declared by the common DataModelVisitor. If the reflective
		// route fails with any Throwable, the method returns without writing. A failure while
		// invoking "iterator" is rethrown wrapped in a RuntimeException.
		SerializeWriter writer = serializer.getWriter();
		Class clazz = obj.getClass();
		Iterator<Entry<String, Object>> props = null;
		Method iteratorMethod = ClassUtil.getMethod(clazz, "iterator", null);
		if (iteratorMethod == null) {
			try {
				props = ((Map<String, Object>)ClassUtil.getClass("com.syrotro.ecp.common.model.DataModelVisitor").getDeclaredClasses()[1]
						.getMethod("getDynamicValues", ClassUtil.getClass("com.syrotro.ecp.common.model.DynamicModel")).invoke(null, obj)).entrySet().iterator();
			} catch (Throwable e){
				return;
			}			
		} else {
			try {
				props = (Iterator<Entry<String, Object>>) iteratorMethod.invoke(obj, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		// From here the entries are written by the same rules as the dynamic-map loop in
		// weavingClsAfter.
		if (props!=null) {
			writer.write(',');
			writer.write("\"");
			writer.write("__dynamic");
			writer.write("\"");
			writer.write(":");
			writer.write("1");
			while(props.hasNext()) {
				Entry<String, Object> entry = props.next();
				String key = entry.getKey();
				if (!serializer.isJcls() && ClassWeavingContext.CLASS_NAME.equalsIgnoreCase(key)) {
					continue;
				}
				String valueJsonStr = null;
				Object value = entry.getValue();
				if (value!=null) {
					if (value instanceof IDynamicModel) {  //interface in model
						weavingEntityToJSON(seperator, serializer, value, key);
						continue;
					}

					writer.write(seperator);
					writer.write("\"");
					writer.write(key);
					writer.write("\"");
					writer.write(":");

					if (value instanceof List) {
						writer.write("[");
						List<?> list = (List<?>)value;
						for (int i=0;i<list.size();i++) {
							Object listObj = list.get(i);
							if (serializer.isJcls()) {
								valueJsonStr = service.toJsonString(listObj);
							} else {
								valueJsonStr = service.toJsonWithoutJcls(listObj);
							}
							writer.write(valueJsonStr);
							if (i<list.size()-1)
								writer.write(",");	
						}
						writer.write("]");
						continue;
					}

					if (value.getClass()==Date.class) {
						DateSerializer.instance.write(serializer, value, key, value.getClass());
						continue;
					}

					if (serializer.isJcls()) {
						valueJsonStr = service.toJsonString(value);
					} else {
						valueJsonStr = service.toJsonWithoutJcls(value);
					}
					writer.write(valueJsonStr);
				}
			}
		}
	}
}
