/*
 * Customizes fastjson's Spring HTTP message converter for reading request bodies and writing
 * responses. init registers FastJsonDateFormatter in fastjson's global serialize and parser
 * configs, so date handling changes for all fastjson use in the JVM once the bean is initialized.
 * Reads unwrap and decode the body in getJsonString, then build the target with the first
 * IDynamicModelSerialize found for dynamic model targets, or with fastjson otherwise. Writes use
 * isDynamicModel to decide whether that serializer produces the body, send an InputStreamResource
 * as raw bytes, and otherwise defer to the base converter.
 */
package com.syrotro.ecp.framework.rest.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.syrotro.ecp.framework.model.dynamic.IDynamicModel;
import com.syrotro.ecp.framework.model.dynamic.IDynamicModelSerialize;
import com.syrotro.ecp.framework.security.ISecuritySerialize;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.springframework.core.GenericTypeResolver;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/** 
 * @ClassName: FastJsonMessageConverter 
 * @Description: 为使用FastJsonMessageConverter做定制
 *  
 */
public class FastJsonMessageConverter extends FastJsonHttpMessageConverter {
	
	/**
     * The default charset used by the converter.
     */
	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	/**
	 * Marks a params=[...] body, which getJsonString unwraps.
	 */
	private static final String MAPP_PROFEX = "params=[";
	private static Class<?> pageClass = null;
	
	static{
		
		try {
			// Page is loaded by name once; if loading throws, the exception is swallowed and
			// pageClass stays null, which turns off the Page branch in isDynamicModel.
			pageClass = Class.forName("org.springframework.data.domain.Page");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs after bean construction; the registrations go into the global fastjson instances, so
	 * they are shared, and the last registration for Date or Timestamp wins.
	 */
	@PostConstruct
	public void init() {
		FastJsonDateFormatter formatter = new FastJsonDateFormatter();
		/**用于序列化 */
		SerializeConfig.getGlobalInstance().put(Date.class, formatter);
		SerializeConfig.getGlobalInstance().put(Timestamp.class, formatter);
		
		/**用于反序列化 */
		ParserConfig.getGlobalInstance().putDeserializer(Date.class, formatter);
		ParserConfig.getGlobalInstance().putDeserializer(Timestamp.class, formatter);
	}
	
	@Override
	public boolean canRead(Type type, Class<?> contextClass, MediaType mediaType) {
		// Every read is accepted, whatever the type, controller or media type.
		return true;
	}

	@Override
	public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage)
			throws IOException, HttpMessageNotReadableException {
		 try {
	            // The body is unwrapped and decoded before any branch, so all parsing works on
	            // that text.
	            String json = getJsonString(inputMessage);
				if (type instanceof Class) {
					Class<?> clazz = (Class<?>) type;
					if(IDynamicModel.class.isAssignableFrom(clazz)){
						return getDynamicModelSerialize().readToString(json, clazz);
					}
					return JSON.parseObject(json, type, new Feature[0]);
				}
				// 判断是否是集合，将集合中的元素转化为满足条件的类型
				if (type instanceof ParameterizedType) {
					ParameterizedType ptype = (ParameterizedType) type;
					Class<?> clazz = (Class<?>) ptype.getRawType();

					// This is true when the raw type is List or a supertype of it such as
					// Collection or Iterable, so Collection<Foo> is also read as a JSON array of
					// Foo.
					if (clazz.isAssignableFrom(List.class)) {
						Type[] types = ptype.getActualTypeArguments();
						Class<?> realType = null;
						// A concrete element class is used as is. A type variable, such as ID in
						// List<ID>, is resolved against the controller class.
						if (types[0] instanceof Class) {
							realType = (Class<?>) types[0];
						} else {
							realType = GenericTypeResolver.resolveType(types[0], GenericTypeResolver.getTypeVariableMap(contextClass));
						}
						if(IDynamicModel.class.isAssignableFrom(realType)){
							return getDynamicModelSerialize().readToString(json, realType);
						}
						// parseArray returns a List whose elements are realType.
						return JSON.parseArray(json, realType);
					} else {
						// The body is parsed as the declared type. The raw type only decides
						// whether the dynamic model serializer is used.
						if(IDynamicModel.class.isAssignableFrom(clazz)){
							return getDynamicModelSerialize().readToString(json, clazz);
						}
						return JSON.parseObject(json, type, new Feature[0]);
					}
				}
				// Any other Type, such as a bare type variable, uses the class
				// ClassUtil.getAcutalGenericType returns for the controller class at index 0.
				Class<?> clazz = ClassUtil.getAcutalGenericType(contextClass, 0);
				if(IDynamicModel.class.isAssignableFrom(clazz)){
					return getDynamicModelSerialize().readToString(json, clazz);
				}
				return JSON.parseObject(json, clazz);

	        } catch (JSONException ex) {
	            // Only JSONException and IOException are converted; other runtime errors, such as
	            // UnsupportedOperationException from a missing dynamic model serializer, propagate
	            // unchanged.
	            throw new HttpMessageNotReadableException("JSON parse error: " + ex.getMessage(), ex);
	        } catch (IOException ex) {
	            throw new HttpMessageNotReadableException("I/O error while reading input message", ex);
	        }
	}
	
	 @Override
	public void write(Object object, Type type, MediaType contentType, HttpOutputMessage outputMessage)
				throws IOException, HttpMessageNotWritableException {
		 	// These assignments change the process-wide fastjson default features on every write:
		 	// the WriteEnumUsingName flag is cleared and circular reference detection is turned
		 	// off, so repeated objects are written in full rather than as $ref.
		 	JSON.DEFAULT_GENERATE_FEATURE = SerializerFeature.config(JSON.DEFAULT_GENERATE_FEATURE, SerializerFeature.WriteEnumUsingName,
	                    false);
	        JSON.DEFAULT_GENERATE_FEATURE = SerializerFeature.config(JSON.DEFAULT_GENERATE_FEATURE, SerializerFeature.DisableCircularReferenceDetect,
	                    true);
    	// The dynamic serializer's text is sent as UTF-8 with Content-Type
    	// application/json;charset=UTF-8 and an exact Content-Length, replacing the requested
    	// content type.
    	if (isDynamicModel(object,type)) {
    		HttpHeaders headers = outputMessage.getHeaders();
    		String jsonString = getDynamicModelSerialize().writeToString(object);
            byte[] json = jsonString.getBytes(DEFAULT_CHARSET);
            headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
            headers.setContentLength(json.length);
            OutputStream out = outputMessage.getBody();
            out.write(json);
            out.flush();
		} else if(object instanceof InputStreamResource){
			HttpHeaders headers = outputMessage.getHeaders();
			byte[] json;
			// The whole resource is read into memory so Content-Length can be set, and
			// try-with-resources closes its stream.
			try (InputStream in = ((InputStreamResource)object).getInputStream()) {
				json = IOUtils.toByteArray(in);
			}
            // Every InputStreamResource is labelled image/jpeg, whatever it actually holds.
            headers.setContentType(MediaType.IMAGE_JPEG);
            headers.setContentLength(json.length);
            OutputStream out = outputMessage.getBody();
            out.write(json);
            out.flush();
		} else{
			super.write(object, type, contentType, outputMessage);
		}
			 
		}
	 
	 

		    /**
		     * @Description 获取动态模型工具类
		     */
		    private IDynamicModelSerialize getDynamicModelSerialize() {
		        // Implementations are looked up on every call and the first one is used; if there
		        // are none, UnsupportedOperationException is thrown.
		        List<IDynamicModelSerialize> services = ClassUtil.findObjectByInterface(IDynamicModelSerialize.class);
		        if (services.isEmpty()) {
		            throw new UnsupportedOperationException();
		        }
		        return services.get(0);
		    }

		    /**
		     * @param inputMessage
		     * @return
		     * @throws IOException
		     * @Description: 获取解码后的JSON字符串
		     */
		    private String getJsonString(HttpInputMessage inputMessage) throws IOException {
		        HttpHeaders header = inputMessage.getHeaders();
		        //首选从Content-Type HTTP头获取字符编码
		        Charset charset = getContentTypeCharset(header.getContentType());
		        String json = IOUtils.toString(inputMessage.getBody(), charset);
		        // A body containing "application/json" after its first character is treated as an
		        // envelope. It is parsed as a JSON object, and its "body" field replaces the text.
		        // For example, {"contentType":"application/json","body":{"a":1}} gives {"a":1}.
		        // Without a body field the text is kept, and a top-level array is kept as is.
		        if (json.indexOf(MediaType.APPLICATION_JSON.toString()) > 0) {
					// Text that is not valid JSON makes JSON.parse throw JSONException here, which
					// read reports as a parse error.
					Object parsed = JSON.parse(json, Feature.DisableSpecialKeyDetect);
					JSONObject map = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
					Object body = map.get("body");
					if (body != null) {
						json = body.toString();
					}
				}
		        // The ecp_token header values are turned into text and searched for ecp.mapp;
		        // unwrapping also needs the params=[ prefix.
		        String token = String.valueOf(header.get("ecp_token"));
		        boolean isMapp = token!=null && token.indexOf("ecp.mapp") != -1;
		        isMapp = isMapp && json != null && json.startsWith(MAPP_PROFEX);
		        if (isMapp) {
		            // The last two characters are cut and only the first comma-separated entry is
		            // URL-decoded, e.g. params=[a%3D1,b]] gives a%3D1,b, then a%3D1, then a=1.
		            json = json.substring(MAPP_PROFEX.length());
		            json = json.substring(0, json.length() - 2);
		            String[] params = json.split(",");
		            for (String param : params) {
		                json = URLDecoder.decode(param, charset.name());
		                break;
		            }
		            // Unwrapped bodies skip the security decoding below.
		            return json;
		        }

		        List<ISecuritySerialize> services = ClassUtil.findObjectByInterface(ISecuritySerialize.class);
		        if (!services.isEmpty()) {
		            // The first ISecuritySerialize found decodes the text with access to the
		            // request headers; without one the text is returned as read.
		            return services.get(0).decodeJsonString(json, header);
		        }
		        return json;
		    }

		    /**
		     * @param contentType
		     * @return
		     * @Description: 根据Http请求内容类型获取字符编码信息, 如果没有则返回默认值
		     */
		    private Charset getContentTypeCharset(MediaType contentType) {
		        if (contentType != null && contentType.getCharset() != null) {
		            return contentType.getCharset();
		        }
		        // Without a charset in Content-Type the converter's default charset is used, or
		        // UTF-8 if that is null.
		        Charset charset = getDefaultCharset();
		        return charset != null ? charset : DEFAULT_CHARSET;
		    }
		    
		    /**
		     * Decides from the declared type, and where needed from the runtime object, whether
		     * the value must be written by the dynamic model serializer; any path not matched
		     * below returns false.
		     */
		    private boolean isDynamicModel(Object object,Type type) {
		    	
		    	Class<?> contextClass = object.getClass();
		    	
		    	if (type instanceof Class) {
					// For a plain class, the runtime class of the object is checked, not the
					// declared type.
					if(IDynamicModel.class.isAssignableFrom(object.getClass())){
						return true;
					}
				}else if(type instanceof ParameterizedType){
					ParameterizedType ptype = (ParameterizedType) type;
					Class<?> clazz = (Class<?>) ptype.getRawType();
					// True for Page itself and its supertypes; the element type is the concrete
					// first type argument, or else the class ClassUtil.getAcutalGenericType gives
					// for the object's runtime class.
					if (pageClass!=null && clazz.isAssignableFrom(pageClass)) {
						Type[] types = ptype.getActualTypeArguments();
						Class<?> realType = null;
						if (types[0] instanceof Class) {
							realType = (Class<?>) types[0];
						} else {
							realType = ClassUtil.getAcutalGenericType(contextClass, 0);
						}
						if(realType!=null && IDynamicModel.class.isAssignableFrom(realType)){
							return true;
						}
					}else{
						if (clazz.isAssignableFrom(List.class)) {
							Type[] types = ptype.getActualTypeArguments();
							Class<?> realType = null;
							if (types[0] instanceof Class) {
								realType = (Class<?>) types[0];
							} else {
								realType = ClassUtil.getAcutalGenericType(contextClass, 0);
							}
							// When no element class is known, the first element's runtime class
							// decides, and an empty list counts as not dynamic.
							if(realType==null){
								List<?> modelList = (List<?>) object;
								if(modelList.size()>0){
									Class<?> modelClass = modelList.get(0).getClass();
									if(IDynamicModel.class.isAssignableFrom(modelClass)){
										return true;
									}
								}
							}else if(IDynamicModel.class.isAssignableFrom(realType)){
								return true;
							}
						} else {
							// PageModel is matched by class name and its content is fetched
							// reflectively through getContent; the first element's class decides,
							// and an empty list or a failing call gives false.
							if("com.syrotro.necp.core.service.dcispec.PageModel".equals(clazz.getName())){
								try {
									List<?> modelList = (List<?>)ClassUtil.getMethod(object, "getContent", null).invoke(object);
									if(modelList.size()>0){
										Class<?> modelClass = modelList.get(0).getClass();
										if(IDynamicModel.class.isAssignableFrom(modelClass)){
											return true;
										}else{
											return false;
										}
									}else{
										return false;
									}
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
							}
							// Any other parameterized type counts when its raw type is an
							// IDynamicModel.
							if(clazz!=null && IDynamicModel.class.isAssignableFrom(clazz)){
								return true;
							}
						}
					}
				}else{
					// For other Type kinds, the object counts when either the first generic
					// argument found for its runtime class or the runtime class itself is a
					// dynamic model.
					Class<?> clazz = ClassUtil.getAcutalGenericType(contextClass, 0);
					if(clazz!=null && IDynamicModel.class.isAssignableFrom(clazz)){
						return true;
					}
				   if(IDynamicModel.class.isAssignableFrom(contextClass)){
		        		return true;
		        	}
				}
		    	return false;
		    	
		    }
}
