/*
 * Loads a string-keyed map of external data source entries from the location in the
 * necp.ext-datasource.location property, while subclasses supply the selector that picks one
 * entry. getRootDataSources reads the location prefix (file:, http: or sql:) and hands the rest to
 * the matching loader. The file and HTTP loaders pass their text to parseJson, which picks the
 * JNDI or the credential entry type depending on whether the text contains a quoted "jndi". The
 * loaded map is stored in extDataSourcesCache and returned. preProcessJson and the loaders are
 * protected hooks that subclasses can override.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.exception.ExtDataSourceException;
import com.syrotro.ecp.framework.jpa.extds.CredentialDataSourceInfo;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceInfo;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceRuntime;
import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceEventHandler;
import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceProvider;
import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceSelector;
import com.syrotro.ecp.framework.jpa.extds.JndiDataSourceInfo;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.FileUtil;
import com.syrotro.ecp.service.tool.MappUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Value;

public abstract class AbstractResDataSourceProvider implements IExtDataSourceProvider {
	private static final IEcpLog LOG = EcpLogFactory.getLog(AbstractResDataSourceProvider.class);
	
    private static final String RES_LOCATION_KEY = "necp.ext-datasource.location";
    /**
     * Used inside ${...}, so the part after the colon is the Spring default and logging stays off
     * unless necp.ext-datasource.log is set.
     */
    private static final String ENABLE_LOG_KEY= "necp.ext-datasource.log:false";
    
    private static final String RES_TYPE_FILE = "file:";
    private static final String RES_TYPE_HTTP = "http:";
    private static final String RES_TYPE_SQL = "sql:";
    
    @Value("${" + ENABLE_LOG_KEY + "}")
    protected boolean enableLog;
    
    private IExtDataSourceEventHandler eventHandler;
    /**
     * Replaced on each successful load; a location with an unrecognized prefix leaves the previous
     * value in place.
     */
    protected Map<String, ? extends ExtDataSourceInfo> extDataSourcesCache;
    
    protected Map<String, ? extends ExtDataSourceInfo> parseJndiJson(String location, String json) {
        TypeReference<Map<String, JndiDataSourceInfo>> typeReference =
        		new TypeReference<Map<String, JndiDataSourceInfo>>(){};
        Type type = typeReference.getType();
        return (Map<String, JndiDataSourceInfo>)JSON.parseObject(json, type);
    }
    
    protected Map<String, ? extends ExtDataSourceInfo> parseCredentialJson(String location, String json) {
        TypeReference<Map<String, CredentialDataSourceInfo>> typeReference =
        		new TypeReference<Map<String, CredentialDataSourceInfo>>(){};
        Type type = typeReference.getType();
        return (Map<String, CredentialDataSourceInfo>)JSON.parseObject(json, type);
    }
    
    /**
     * Returns the text unchanged; a subclass may override it to transform the text before it is
     * parsed.
     */
    protected String preProcessJson(String json) {
        return json;
    }
    
    protected Map<String, ? extends ExtDataSourceInfo> parseJson(String location, String json) {
        String preProcessedJson = preProcessJson(json);
        
        Map<String, ? extends ExtDataSourceInfo> extDataSources = null;
        // The type test runs on the raw text, not the preprocessed one, so an override of
        // preProcessJson cannot change which entry class is used. Any occurrence of the quoted
        // word jndi, as a key or as a value, makes every entry a JndiDataSourceInfo.
        if (json.indexOf("\"jndi\"") > 0) {
            extDataSources = parseJndiJson(location, preProcessedJson);
        } else {
            extDataSources = parseCredentialJson(location, preProcessedJson);
        }
        
        // A null parse result becomes an ExtDataSourceException that includes the raw text.
        if (extDataSources == null) {
            throw new ExtDataSourceException("load ext datasource faild from:" + location + ", content:\r\n" + json);
        }
        return extDataSources;
    }
    
    protected Map<String, ? extends ExtDataSourceInfo> loadFromFileSytem(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            String fileContent = FileUtil.readTextFile(file);
            return parseJson(filepath, fileContent);
        } else {
            throw new ExtDataSourceException("load ext datasource faild, file not exist:" + filepath);
        }
    }
    
    protected Map<String, ? extends ExtDataSourceInfo> loadFromRemoteServer(String url) {
        String response = MappUtil.doGet(url);
        return parseJson(url, response);
    }
    
    /**
     * Not implemented here, so an sql: location throws unless a subclass overrides this method.
     */
    protected Map<String, ExtDataSourceInfo> loadFromDB(String sql) {
        throw new NotImplementedException("loadFromDB");
    }
    
    protected String getDataLocation() {
        return ServerProps.getProperty(RES_LOCATION_KEY);
    }
    
    @Override
    public final boolean isLog() {
    	return enableLog;
    }
    
    @Override
    public Map<String, ? extends ExtDataSourceInfo> getRootDataSources(ExtDataSourceInfo defaultDataSourceInfo, ExtDataSourceRuntime runtime) {
        String location = getDataLocation();
        // With no location configured, the method warns and returns null instead of throwing.
        if (StringUtil.isEmpty(location)) {
        	if(LOG.isWarnEnabled()) {
        		LOG.warn("无法加载扩展数据源信息，请配置参数：" + RES_LOCATION_KEY + ", 支持" + RES_TYPE_FILE + "," + RES_TYPE_HTTP);
        	}
            return null;
        } else if(location.startsWith(RES_TYPE_FILE)) {
            String filepath = location.substring(RES_TYPE_FILE.length());
            extDataSourcesCache = loadFromFileSytem(filepath);
        } else if (location.startsWith(RES_TYPE_HTTP)) {
            String url;
            if (location.indexOf("//") > 0) {
                url = location;
            } else {
                url = location.substring(RES_TYPE_HTTP.length());
            }
            extDataSourcesCache = loadFromRemoteServer(url);
        } else if (location.startsWith(RES_TYPE_SQL)) {
            String sql = location.substring(RES_TYPE_SQL.length());
            extDataSourcesCache = loadFromDB(sql);
        }
        // Also reached for an unknown prefix, which assigns nothing; the method then throws only
        // if no earlier call filled the field.
        if(extDataSourcesCache == null) {
        	throw new ExtDataSourceException(RES_LOCATION_KEY + " value is incorrect, only support:" + RES_TYPE_FILE + "," + RES_TYPE_HTTP + "," + RES_TYPE_SQL);
        } else {
        	return extDataSourcesCache;
        }
    }

    @Override
    public abstract IExtDataSourceSelector getSelector();

    @Override
    public void setExtDataSourceEventHandler(IExtDataSourceEventHandler handler) {
        this.eventHandler = handler;
    }

}
