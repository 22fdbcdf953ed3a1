/*
 * Runs JSON requests against controllers through Spring MockMvc for subclass tests. Before each
 * test, setUp wraps the subclass's controllers in a standalone MockMvc that uses the FastJson
 * converter. Each verb method creates a request builder only when none is pending. requestForJson
 * then adds JSON headers, a Jackson-serialized body, parameters and session attributes, performs
 * the request, returns the response body as text and clears the builder.
 */
package com.syrotro.ecp.core.service.web.test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syrotro.ecp.core.service.test.EcpBaseTestCase;
import com.syrotro.ecp.framework.rest.json.FastJsonMessageConverter;

import java.util.Map;

import org.junit.Before;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

@WebAppConfiguration
@ContextConfiguration(locations={"classpath*:/META-INF/ecp-spring/ecp-web.xml"})
public abstract class EcpRestBaseTestCase extends EcpBaseTestCase {
	// Rebuilt before every test, so no MockMvc state carries over between tests.
	private MockMvc mockMvc;
    
    private ObjectMapper objectMapper = new ObjectMapper();  
    
    // The pending request. A builder preset through setBuilder is used in place of the one a verb
    // method would create, so its URL and HTTP method take the place of the url argument.
    private MockHttpServletRequestBuilder builder;
    
    // Static, so one converter instance serves every test instance. It is the only converter given
    // to MockMvc, so it replaces Spring's default converters.
    private final static HttpMessageConverter<Object> CONVERTER = new FastJsonMessageConverter();
  
    @Before  
    public void setUp() throws Exception {  
    	//可以spring注入restcontroller   
        mockMvc = MockMvcBuilders.standaloneSetup(getController()).setMessageConverters(CONVERTER).build();
    }  
    
    // The returned instances are registered as they are in the standalone MockMvc, one handler set
    // per test.
    public abstract Object[] getController();
    
    public MockHttpServletRequestBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(MockHttpServletRequestBuilder builder) {
		this.builder = builder;
	}
    
    public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	// Requires builder to be non-null. The request body is written with Jackson, while responses
	// go through FastJson. A null body adds no content, and null or empty maps add nothing.
	private String requestForJson(Object bodyToValue, Map<String,String> paramMap, Map<String,Object> sessionAttrMap)throws Exception  {
		this.builder.accept(MediaType.APPLICATION_JSON_UTF8);
        this.builder.characterEncoding("UTF-8");
    	this.builder.contentType(MediaType.APPLICATION_JSON_UTF8);
    	if(bodyToValue!=null)
			this.builder.content(objectMapper.writeValueAsString(bodyToValue));
    	if(paramMap !=null && !paramMap.isEmpty()){
    		for(Map.Entry<String,String> entry:paramMap.entrySet()){
    			this.builder.param(entry.getKey(), entry.getValue());
    		}
    	}
    	if(sessionAttrMap!=null && !sessionAttrMap.isEmpty()){
    		for(Map.Entry<String,Object> entry:sessionAttrMap.entrySet()){
    			this.builder.sessionAttr(entry.getKey(), entry.getValue());
    		}
    	}
		String res = mockMvc.perform(getBuilder()).andReturn().getResponse().getContentAsString();
		// Cleared only after perform returns, so the next verb call builds a fresh request. If
		// perform throws, the builder stays set and the next call reuses it with its old URL.
		builder = null;
		return res;
	}
    
    
    public String post(String url, Object bodyToValue, Map<String,String> paramsMap, Map<String,Object> sessionAttrMap)throws Exception  {
    	if(this.builder==null)
    		this.builder = MockMvcRequestBuilders.post(url);
    	return requestForJson(bodyToValue, paramsMap, sessionAttrMap);
	}
    
    public String put(String url, Object bodyToValue, Map<String,String> paramsMap, Map<String,Object> sessionAttrMap)throws Exception  {
    	if(this.builder==null)
    		this.builder = MockMvcRequestBuilders.put(url);
    	return requestForJson(bodyToValue, paramsMap, sessionAttrMap);
	}
    
    // Sends no body, but requestForJson still sets the JSON Content-Type and Accept headers.
    public String get(String url, Map<String,String> paramsMap,Map<String,Object> sessionAttrMap)throws Exception  {
    	if(this.builder==null)
    		this.builder = MockMvcRequestBuilders.get(url);
		return requestForJson(null, paramsMap, sessionAttrMap);
	}
    
    public String delete(String url, Object bodyToValue, Map<String,String> paramsMap, Map<String,Object> sessionAttrMap)throws Exception  {
    	if(this.builder==null)
    		this.builder = MockMvcRequestBuilders.delete(url);
    	return requestForJson(bodyToValue, paramsMap, sessionAttrMap);
	}

}
