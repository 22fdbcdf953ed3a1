/*
 * Serializes objects to JSON with fastjson and deserializes JSON text into a requested Java type.
 * Both serializers then rename the first _OLDVALUE in their output to _oldValue. fromJsonString
 * first cleans the text: it strips a surrounding quote pair, turns :NaN into :0 and drops keys
 * whose value is undefined. Object or array text is then parsed by fastjson and converted to the
 * target, with special cases for the data-context types. Plain values go to formatJavaBaseType,
 * and conversion errors are logged and rethrown inside a RuntimeException.
 */
package com.syrotro.ecp.service.json.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.syrotro.ecp.core.framework.context.DataContext;
import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.service.exception.NotSupportException;
import com.syrotro.ecp.service.json.IJSONService;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JSONService implements IJSONService {
	private static final IEcpLog LOG = EcpLogFactory.getLog(JSONService.class);
	/**
	 * Both markers include the colon, so they match text right after a colon. split and replaceAll
	 * treat them as regular expressions, and they contain no special characters.
	 */
	private static final String UNDIFINED = ":undefined";
	private static final String NAN = ":NaN";

	public String toJsonString(Object object) {
		String jsonStr = JSONObject.toJSONString(object);
		// Only the first match, and only past position 0, is renamed:
		// {"a_OLDVALUE":1,"b_OLDVALUE":2} becomes {"a_oldValue":1,"b_OLDVALUE":2}. The match is on
		// raw text, so it can also hit inside a string value.
		int index = jsonStr.indexOf(OLDVALUE);
		if (index > 0) {
			jsonStr = jsonStr.substring(0, index) + oldValue
					+ jsonStr.substring(index + (OLDVALUE).length());
		}
		return jsonStr;
	}

	private static final String OLDVALUE = "_OLDVALUE";
	private static final String oldValue = "_oldValue";
	private static final String BUSINESSCONTEXT = "businessContext";

	/**
	 * Returns null when the text or the type is null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T fromJsonString(String jsonSource, Type javaType) {
		String json = jsonSource;
		if (json != null && javaType != null) {
			// When the whole text is quoted and the target is not String, every double quote is
			// removed, so "\"12\"" becomes 12.
			if (json.startsWith("\"") && json.endsWith("\"") && !String.class.equals(javaType)) {
				json = json.replace("\"", "");
			}
			// Replaces every :NaN, including any inside string values.
			if (json.indexOf(NAN) >= 0) {
				json = json.replaceAll(NAN, ":0");
			}
			// Drops each key whose value is undefined by cutting back to the previous comma:
			// {"a":1,"b":undefined} splits into {"a":1,"b" and }, giving {"a":1}. When the key
			// opens an object, the cut stops after the brace and the following comma is dropped.
			if (json.indexOf(UNDIFINED) >= 0) {
				StringBuilder sb = new StringBuilder();
				String[] temp = json.split(UNDIFINED);
				int size = temp.length - 1;
				for (int i = 0; i < size; i++) {
					// A fragment with neither a comma nor a brace contributes nothing, so all of
					// its text is lost.
					int index = Math.max(temp[i].lastIndexOf(","), temp[i].lastIndexOf("{"));
					if (index >= 0) {
						if (temp[i].charAt(index) == '{') {
							sb.append(temp[i].substring(0, index + 1));
							if (temp[i + 1].startsWith(",")) {
								temp[i + 1] = temp[i + 1].substring(1);
							}
						} else {
							sb.append(temp[i].substring(0, index));
						}
					}
				}
				json = sb.append(temp[size]).toString();
			}
			try {
				// Only text that opens with a brace or a bracket is parsed by fastjson; anything
				// else, such as 12 or true, goes to formatJavaBaseType.
				if (json.startsWith("{") || json.startsWith("[")) {
					if (javaType instanceof Class) {
						// A String target gets the cleaned JSON text itself, without parsing.
						if (((Class) javaType).equals(String.class)) {
							return (T) json;
						}
					}
					Object result = JSONObject.parse(json);
					// Generic targets are cast by TypeUtils. Any other Type that is not a Class
					// fails the cast below with a ClassCastException, which the catch wraps.
					if (javaType instanceof ParameterizedType) {
						return (T) TypeUtils.cast(result,
								(ParameterizedType) javaType,
								ParserConfig.getGlobalInstance());
					} else if (javaType instanceof TypeVariable) {
						return (T) TypeUtils.cast(result,
								(TypeVariable) javaType,
								ParserConfig.getGlobalInstance());
					}
					Class<?> javaClass = (Class<?>) javaType;
					Class<?> cls = result.getClass();
					if (javaClass.equals(String.class)) {
						result = formatJavaBaseType(json, (Class) javaType);
						return (T) result;
					} else if (IEcpDataContext.class
							.isAssignableFrom(javaClass)) {
						// For context targets, the current service context is returned as is
						// unless the JSON has a businessContext entry. With one, that entry
						// replaces the context's business context when a login exists; without a
						// login, the whole JSON is converted to IEcpDataContext.
						IEcpDataContext curContext = DataContextUtil
								.getCurrentServiceDataContext();
						if (result instanceof Map) {
							Map map = (Map) result;
							Object obj = map.get(BUSINESSCONTEXT);
							if (obj != null) {
								IBusinessContext businessContext = JSONObject.toJavaObject(
										(JSON) obj, IBusinessContext.class);
								if (curContext != null
										&& curContext.getLoginContext() != null) {
									curContext.setBusinessContext(businessContext);
									return (T) curContext;
								} else {
									return (T) JSONObject.toJavaObject(
											(JSON) result,
											IEcpDataContext.class);
								}
							} else {
								return (T) curContext;
							}
						} else {
							return (T) curContext;
						}
					} else if (DataContext.class.isAssignableFrom(javaClass)) {
						// Builds a new DataContext from the current login: the org id becomes the
						// unit code and the user id is parsed as an int, so a non-numeric id
						// throws NumberFormatException. From the JSON, only businessContext's
						// scenceId is read.
						ILoginContext curLogin = DataContextUtil
								.getCurrentLoginContext();
						DataContext dataContext = new DataContext();
						if (curLogin != null) {
							dataContext.setUnitCode(curLogin.getLoginOrgId());
							if(curLogin.getUserId() != null && curLogin.getUserId().length() > 0){
								dataContext.setUserCode(Integer.parseInt(curLogin.getUserId()));
							}
						}
							if (result instanceof Map) {
								Map map = (Map) result;
								Object obj = map.get(BUSINESSCONTEXT);
								if (obj != null) {
									IBusinessContext businessContext = JSONObject
											.toJavaObject((JSON) obj,
													IBusinessContext.class);
									if (businessContext != null) {
										dataContext
												.setScenceId(businessContext
														.getScenceId());
									}
									return (T) dataContext;
								} else {
									return (T) dataContext;
								}
							} else {
								return (T) dataContext;
							}
					}
					if (cls == javaClass) {
						return (T) result;
					} else {
						if (result instanceof JSONObject
								|| result instanceof JSONArray) {
							// An array bound for a target that is neither a List nor an array,
							// such as a bean, goes through TypeUtils.cast. Objects, and arrays
							// bound for lists or arrays, use toJavaObject.
							if (result instanceof JSONArray
									&& (!List.class.isAssignableFrom(javaClass) && !javaClass
											.isArray())) {
								return (T) TypeUtils.cast(result, javaClass,
										ParserConfig.getGlobalInstance());
							} else {
								return (T) JSONObject.toJavaObject(
										(JSON) result, javaClass);
							}
						} else {
							if (Date.class.isAssignableFrom((Class) javaType)) {
								return (T) JSONSerializeUtil.toDateObject(json,
										(Class<?>) javaType);
							} else {
								if (LOG.isErrorEnabled()) {
									LOG.error("不支持的字符串格式，ECP JSON 只支持{}[].");
								}
								throw new NotSupportException();
							}
						}
					}
				} else {
					return (T) formatJavaBaseType(json, (Class) javaType);
				}
			} catch (Exception ex) {
				if (LOG.isErrorEnabled()) {
					LOG.error("不支持的JSON字符串格式，无法进行反序列化操作，传入的JSON串为[" + json
							+ "]");
				}
				throw new RuntimeException(ex);
			}
		}
		return null;
	}

	/**
	 * Chooses the parser by exact class. For example, "12" with int.class gives Integer 12, and an
	 * unparsable number throws NumberFormatException.
	 */
	private Object formatJavaBaseType(String json, Class<?> cls) {
		if (cls == short.class || cls == Short.class) {
			return Short.parseShort(json);
		} else if (cls == int.class || cls == Integer.class) {
			return Integer.parseInt(json);
		} else if (cls == long.class || cls == Long.class) {
			return Long.parseLong(json);
		} else if (cls == double.class || cls == Double.class) {
			return Double.parseDouble(json);
		} else if (cls == float.class || cls == Float.class) {
			return Float.parseFloat(json);
		} else if (cls == BigDecimal.class) {
			return new BigDecimal(json);
		} else if (cls == BigInteger.class) {
			return new BigInteger(json);
		} else if (cls == boolean.class || cls == Boolean.class) {
			return Boolean.parseBoolean(json);
		} else if (cls == byte.class || cls == Byte.class) {
			return Byte.parseByte(json);
		} else if (cls == String.class) {
			// For String targets, fromJsonString keeps the surrounding quotes, so they are still
			// present here; parsing with fastjson removes them and resolves escapes.
			if (json.startsWith("\"") && json.endsWith("\"")) {
				Object result = JSONObject.parse(json);
				return String.valueOf(result);
			} else {
				return String.valueOf(json);
			}
		} else if (cls == char.class || cls == Character.class) {
			// Empty text gives null, one character gives that char, and longer text is returned as
			// the String itself.
			char[] carr = json.toCharArray();
			if (carr.length == 0) {
				return null;
			} else if (carr.length == 1) {
				return carr[0];
			} else {
				return json;
			}
		} else if (cls == Serializable.class) {
			return json;
		} else if (Date.class.isAssignableFrom(cls)) {
			return JSONSerializeUtil.toDateObject(json, cls);
		} else if(cls.isEnum()){
			// The text is read as an ordinal: "1" gives the second constant, and an out-of-range
			// number throws ArrayIndexOutOfBoundsException.
			Object[] objs = cls.getEnumConstants();
			return objs[Integer.parseInt(json)];
		}else if (cls == char[].class || cls == Character[].class) {
			return json.toCharArray();
		} else {
			return json;
		}

	}

	@Override
	public String toJsonWithoutJcls(Object object) {
		String jsonStr = com.syrotro.alibaba.fastjson.JSONObject.toJsonWithoutJcls(object);
		int index = jsonStr.indexOf(OLDVALUE);
		if (index > 0) {
			jsonStr = jsonStr.substring(0, index) + oldValue
					+ jsonStr.substring(index + (OLDVALUE).length());
		}
		return jsonStr;
	}
}
