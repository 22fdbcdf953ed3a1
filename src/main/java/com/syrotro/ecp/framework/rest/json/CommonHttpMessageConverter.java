/*
 * Spring HTTP message converter that reads and writes JSON with Jackson, with special handling for
 * dynamic models and request bodies. Reads go through getJsonString, which decodes the body with
 * the Content-Type charset, unwraps a params=[...] body when the ecp_token header contains
 * ecp.mapp, and otherwise lets the first ISecuritySerialize found decode the text. The decoded
 * text then goes either to the first IDynamicModelSerialize found, when the target is an
 * IDynamicModel, or to the ObjectMapper. Writes follow the same split: dynamic models become UTF-8
 * bytes from that serializer, and everything else is written by the ObjectMapper through a
 * JsonGenerator.
 */
package com.syrotro.ecp.framework.rest.json;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.syrotro.ecp.framework.model.dynamic.IDynamicModel;
import com.syrotro.ecp.framework.model.dynamic.IDynamicModelSerialize;
import com.syrotro.ecp.framework.rest.IController;
import com.syrotro.ecp.framework.security.ISecuritySerialize;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.core.GenericTypeResolver;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.GenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.util.Assert;

public class CommonHttpMessageConverter extends AbstractHttpMessageConverter<Object>
        implements GenericHttpMessageConverter<Object> {

    /**
     * Used to encode dynamic model output and to decode request bodies that declare no charset.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    /**
     * Marks a params=[...] body, which getJsonString strips before URL-decoding the first
     * comma-separated entry.
     */
    private static final String MAPP_PROFEX = "params=[";
    /**
     * Unknown JSON properties are ignored instead of failing the read; setObjectMapper replaces
     * this mapper together with that setting.
     */
    private ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private boolean prefixJson = false;


    /**
     * Construct a new {@link CommonHttpMessageConverter}.
     */
    public CommonHttpMessageConverter() {
        // Registers application/json with UTF-8 as the single supported media type, which the
        // media-type checks in canRead and canWrite compare against.
        super(MediaType.APPLICATION_JSON_UTF8);
    }


    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        JavaType javaType = getJavaType(clazz);
        // Both Jackson's deserializability check and the base class media-type check must pass.
        return this.objectMapper.canDeserialize(javaType) && canRead(mediaType);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // TODO 特殊类目前排除掉
        Class<?> cls = null;
        try {
            // The excluded interface is looked up by name; if loading throws, the exception is
            // swallowed, cls stays null and no class is excluded.
            cls = ClassUtil.getClass("com.syrotro.necp.component.genentity.domain.model.IGenEntity");
        } catch (Exception e) {
        }
        // Any class implementing that interface is refused here, so another converter has to write
        // it.
        if (cls != null && cls.isAssignableFrom(clazz)) {
            return false;
        }
        return this.objectMapper.canSerialize(clazz) && canWrite(mediaType);
    }

    /**
     * Return the Jackson {@link JavaType} for the specified class.
     *
     * @param clazz the class to return the java type for
     * @return the java type
     */
    protected JavaType getJavaType(Class<?> clazz) {
        return TypeFactory.defaultInstance().constructType(clazz);
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {

        JavaType javaType = getJavaType(clazz);
        try {
            // Only JSON syntax errors are wrapped as not readable; other IOExceptions, such as
            // mapping failures, propagate unchanged.
            return this.objectMapper.readValue(inputMessage.getBody(), javaType);
        } catch (JsonParseException ex) {
            throw new HttpMessageNotReadableException("Could not read JSON: " + ex.getMessage(), ex);
        }
    }

    /**
     * This implementation always returns {@code true}.
     */
    @Override
    protected boolean supports(Class<?> clazz) {
        // Type filtering happens in canRead and canWrite instead, so the base class never rejects
        // a type here.
        return true;
    }

    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {

        byte[] json = null;
        // The dynamic model is serialized up front so its byte length can be set as Content-Length
        // before the body stream is opened and written.
        if (IDynamicModel.class.isAssignableFrom(o.getClass())) {
            String jsonString = this.getDynamicModelSerialize().writeToString(o);
            json = jsonString.getBytes(DEFAULT_CHARSET);
            outputMessage.getHeaders().setContentLength(json.length);
        }
        JsonGenerator jsonGenerator =
                this.getObjectMapper().getFactory().createGenerator(outputMessage.getBody(), JsonEncoding.UTF8);
        try {
            if (this.prefixJson) {
                // With prefixJson on, an object written by the ObjectMapper as {"a":1} is sent as
                // {} && {"a":1}.
                jsonGenerator.writeRaw("{} && ");
            }
            if (isPrettyPrint()) {
                jsonGenerator.useDefaultPrettyPrinter();
            }
            // 动态模型执行自己对的序列化方式   否则异常
            // TODO 统一优化序列化方式
            if (IDynamicModel.class.isAssignableFrom(o.getClass())) {
                // The precomputed bytes go straight to the body stream, bypassing both the
                // generator and the ObjectMapper.
                OutputStream out = outputMessage.getBody();
                out.write(json);
                out.flush();
            } else {
                this.getObjectMapper().writeValue(jsonGenerator, o);
            }
        } catch (JsonGenerationException ex) {
            // Only generation errors are wrapped; other IOExceptions from the stream propagate as
            // they are.
            throw new HttpMessageNotWritableException("Could not write JSON: " + ex.getMessage(), ex);
        }
    }

    /**
     * Set the {@code ObjectMapper} for this converter. If not set, a default
     * {@link ObjectMapper#ObjectMapper() ObjectMapper} is used.
     */
    public void setObjectMapper(ObjectMapper objectMapper) {
        // A null mapper is rejected at once with IllegalArgumentException, so later reads and
        // writes never see a null mapper.
        Assert.notNull(objectMapper, "'objectMapper' must not be null");
        this.objectMapper = objectMapper;
    }

    /**
     * Return the underlying {@code ObjectMapper} for this converter.
     */
    public ObjectMapper getObjectMapper() {
        return this.objectMapper;
    }

    /**
     * Indicate whether the JSON output should be pretty-printed. Default is false.
     */
    public boolean isPrettyPrint() {
        return prettyPrint;
    }


    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    /**
     * Backs isPrettyPrint; when true, writeInternal switches the generator to Jackson's default
     * pretty printer.
     */
    private boolean prettyPrint = false;

    /**
     * Indicate whether the JSON output should be prefixed with "{} && ". Default is false.
     */
    public void setPrefixJson(boolean prefixJson) {
        this.prefixJson = prefixJson;
    }


    @Override

    public boolean canRead(Type type, Class<?> contextClass, MediaType mediaType) {
        // Generic reads are accepted only for parameters of controllers implementing IController;
        // the target type and media type are not checked here.
        return IController.class.isAssignableFrom(contextClass);
    }


    @Override
    public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {

        try {
            JavaType javaType = null;
            // The body is decoded first, so every branch below parses the unwrapped or
            // security-decoded text rather than the raw bytes.
            String json = getJsonString(inputMessage);
            if (type instanceof Class) {
                Class<?> clazz = (Class<?>) type;
                if (IDynamicModel.class.isAssignableFrom(clazz)) {
                    // A dynamic model target bypasses Jackson and is built by the first
                    // IDynamicModelSerialize found.
                    return getDynamicModelSerialize().readToString(json, clazz);
                }
                javaType = getJavaType(clazz);
            } else if (type instanceof ParameterizedType) {
                ParameterizedType ptype = (ParameterizedType) type;
                // For a parameter such as List<Foo>, the raw type List and the element Foo are
                // combined by getJavaType(clazz, realType) below.
                Class<?> clazz = (Class<?>) ptype.getRawType();
                // The element type is the parameter's own first type argument. A type variable,
                // such as ID in List<ID>, is resolved against the controller class.
                Class<?> realType = GenericTypeResolver.resolveType(ptype.getActualTypeArguments()[0],
                        GenericTypeResolver.getTypeVariableMap(contextClass));
                if (IDynamicModel.class.isAssignableFrom(clazz)) {
                    return getDynamicModelSerialize().readToString(json, clazz);
                }
                javaType = getJavaType(clazz, realType);
            } else {
                // Any other Type, such as a bare type variable, is replaced by the class
                // ClassUtil.getAcutalGenericType returns for the controller class at index 0.
                Class<?> clazz = ClassUtil.getAcutalGenericType(contextClass, 0);
                if (IDynamicModel.class.isAssignableFrom(clazz)) {
                    return getDynamicModelSerialize().readToString(json, clazz);
                }
                javaType = getJavaType(clazz);
            }
            return this.getObjectMapper().readValue(json, javaType);
        } catch (Exception ex) {
            // Every exception, including UnsupportedOperationException from a missing dynamic
            // model serializer, is reported as HttpMessageNotReadableException.
            throw new HttpMessageNotReadableException("Could not read JSON: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean canWrite(Type type, Class<?> clazz, MediaType mediaType) {
        // The declared type is ignored; writability depends only on the runtime class and the
        // media type.
        return canWrite(clazz, mediaType);
    }

    @Override
    public void write(Object o, Type type, MediaType contentType, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        // The base write sets the content headers and then calls writeInternal, so the generic
        // type plays no part in writing.
        super.write(o, contentType, outputMessage);
    }

    protected JavaType getJavaType(Class<?> clazz, Class<?> elementClass) {
        if (clazz != null && List.class.isAssignableFrom(clazz)) {
            // A List or any List subtype becomes ArrayList<elementClass>; for example, List<Long>
            // is read as an ArrayList of Long.
            return TypeFactory.defaultInstance().constructParametricType(ArrayList.class, elementClass);
        }
        // For any other raw type, or a null one, only the element class is used and the raw type
        // is dropped from the Jackson type.
        return getJavaType(elementClass);
    }

    /**
     * @Description 获取动态模型工具类
     */
    private IDynamicModelSerialize getDynamicModelSerialize() {
        // Implementations are looked up on every call and the first in the returned list is used;
        // with none, UnsupportedOperationException is thrown.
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
        // The ecp_token header values are turned into text with String.valueOf and searched for
        // ecp.mapp.
        String token = String.valueOf(header.get("ecp_token"));
        boolean isMapp = token != null && token.indexOf("ecp.mapp") != -1;
        // Unwrapping needs both the token marker and the params=[ prefix.
        isMapp = isMapp && json != null && json.startsWith(MAPP_PROFEX);
        if (isMapp) {
            json = json.substring(MAPP_PROFEX.length());
            // After the prefix is removed, the last two characters are cut and only the first
            // comma-separated entry is URL-decoded, e.g. params=[%7B%7D,x]] gives %7B%7D,x, then
            // %7B%7D, then {}.
            json = json.substring(0, json.length() - 2);
            String[] params = json.split(",");
            for (String param : params) {
                json = URLDecoder.decode(param, charset.name());
                break;
            }
            // Unwrapped bodies return here and skip the security decoding below.
            return json;
        }

        List<ISecuritySerialize> services = ClassUtil.findObjectByInterface(ISecuritySerialize.class);
        if (!services.isEmpty()) {
            // The first ISecuritySerialize found decodes the text with access to the request
            // headers; without one the text is returned as read.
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
        // A charset given in Content-Type wins; otherwise the converter's default charset is used,
        // or UTF-8 when none is set.
        if (contentType != null && contentType.getCharset() != null) {
            return contentType.getCharset();
        }
        Charset charset = getDefaultCharset();
        return charset != null ? charset : DEFAULT_CHARSET;
    }
}
