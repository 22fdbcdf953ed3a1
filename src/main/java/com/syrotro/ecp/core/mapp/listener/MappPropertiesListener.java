/*
 * Copies servlet and configuration settings into ServerProps when the web context starts. It
 * records the context path, turning an empty one into "/", and unless MappConfigUtil reports a
 * Spring Boot start it reads /WEB-INF/mapp-all.properties and then every classpath
 * META-INF/ecp-mapp/mapp.properties, passing each through parseProperties. There a value already
 * present in ServerProps wins, except app.name, which is overwritten, and server.vipaddress, whose
 * new items are appended. Each vip address also gets a property mapping its dotted form to the
 * context path, and loading the class switches fastjson to safe mode where the library supports
 * it.
 */
package com.syrotro.ecp.core.mapp.listener;

import com.alibaba.fastjson.parser.ParserConfig;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.listener.CommonContextLoaderListener;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;

@Order(MappPropertiesListener.ORDER)
public class MappPropertiesListener implements ServletContextListener{
    public final static int ORDER = -89;

    private static final Logger LOG = LoggerFactory.getLogger(MappPropertiesListener.class);
	
	static {
	    System.setProperty("fastjson fastjson.parser.safeMode", "true");
	    
	    ParserConfig parserConfig = ParserConfig.getGlobalInstance();
	    try {
	        // setSafeMode is looked up by reflection so the class still loads with a fastjson
	        // version lacking it; the failure is only logged.
	        Method method = ClassUtil.getMethod(ParserConfig.class, "setSafeMode", new Class[]{boolean.class});
	        method.invoke(parserConfig, true);
	    } catch (Throwable e) {
	        Logger logger = LoggerFactory.getLogger(CommonContextLoaderListener.class);
	        if (logger.isInfoEnabled()){
	            logger.error("This fastjson version has no safemode.");
	        }else{
	            System.err.println("This fastjson version has not safemode.");
	        }
	    }
	}
	
    /**
     * Static and shared by all instances; set in contextInitialized before any properties are
     * parsed, because setVipContextPath reads it.
     */
    private static volatile String contextPath = null;

    private void log(String content){
        System.out.println("MappPropertiesListener:" + content);
    }

    @Override
    public void contextInitialized(ServletContextEvent sce){
        ServerProps.setServletContext(sce.getServletContext());
        MappPropertiesListener.contextPath = sce.getServletContext().getContextPath();
        // server.contextpath is written only for a non-empty path that differs from the value
        // MappConst currently reports.
        if (!MappConst.getServerContextPath().equals(MappPropertiesListener.contextPath) && MappPropertiesListener.contextPath.length() != 0){
            ServerProps.setProperty("server.contextpath", MappPropertiesListener.contextPath);
        }

        // A root deployment has an empty context path; storing "/" both here and in ServerProps
        // makes later vip mappings use "/".
        if (MappPropertiesListener.contextPath.length() == 0){
            ServerProps.setProperty("server.contextpath", "/");
            MappPropertiesListener.contextPath = "/";
        }

        if (!MappConfigUtil.isSpringbootStart()){
            this.initMappProperties(sce.getServletContext());
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce){

    }

    private void initMappProperties(ServletContext servletContext){
        // mapp-all.properties is parsed first, so under the first-writer-wins rule its keys take
        // precedence over any mapp.properties; for app.name the last file read wins instead.
        loadAndParseMappAllPropertiesFile(servletContext);
        final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        try{
            // classpath*: returns one resource per jar or directory holding the file; each is
            // registered in MappConfigUtil under its URI string and parsed in the order returned.
            Resource[] resources = resolver.getResources("classpath*:/META-INF/ecp-mapp/mapp.properties");
            if (resources != null && resources.length > 0){
                for (Resource resource : resources){
                    String resFileName = resource.getURI().toString();
                    if (LOG.isInfoEnabled()){
                        log("use mapp config file " + resFileName);
                    }
                    // load properties
                    Properties properties = PropertiesLoaderUtils.loadProperties(resource);
                    MappConfigUtil.setProperties(resFileName, properties);
                    parseProperties(properties);
                }
            }
        }catch (Throwable e){
            // Any failure stops processing of the remaining resources, and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    private void parseProperties(Properties properties){
        for (Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator(); it.hasNext();){
            final Map.Entry<Object, Object> entry = it.next();
            final String key = entry.getKey().toString();
            final String value = String.valueOf(entry.getValue());

            // 微服务名称由mapp配置为准
            if ("app.name".equals(key)){
                ServerProps.setProperty(key, value);
                continue;
            }

            final String existingValue = ServerProps.getProperty(key);
            // A key already set to a non-empty value is left as is; only server.vipaddress is
            // merged, e.g. existing "a" plus new "b,a" becomes "a,b".
            if (existingValue != null && existingValue.length() != 0){
                // server.vipaddress 特殊处理，数据追加
                if ("server.vipaddress".equals(key) && value != null && value.length() > 0){
                    appendVipaddress(value, existingValue);
                    setVipContextPath(value);
                }
            }else{
                if (LOG.isDebugEnabled()){
                    log("set microservice properties " + key + ":" + value);
                }
                // A key that is absent or empty is set from the file, and a new vip address also
                // gets its context path mapping.
                ServerProps.setProperty(key, value);
                if ("server.vipaddress".equals(key) && value != null && value.length() > 0){
                    setVipContextPath(value);
                }
            }
        }
    }

    private void loadAndParseMappAllPropertiesFile(ServletContext servletContext){
        InputStream is = servletContext.getResourceAsStream("/WEB-INF/mapp-all.properties");
        if(is == null){
            return;
        }

        try{
            Properties properties = new Properties();
            properties.load(is);
            parseProperties(properties);
        }catch (Exception e){
            e.printStackTrace();
            LOG.error("读取文件/WEB-INF/mapp-all.properties报错！", e);
        }finally{
            IOUtils.closeQuietly(is);
        }
    }

    private void setVipContextPath(String vipAddress){
        // Replaces every '/' with '.' and drops one leading dot, so "/svc/api" becomes the key
        // "svc.api", which is mapped to contextPath only if not yet set.
        String vip = vipAddress.replaceAll("\\/", ".");
        if (vip.startsWith(".")){
            vip = vip.substring(1);
        }
        String existedContextPath = ServerProps.getProperty(vip);
        if (existedContextPath == null || existedContextPath.length() == 0){
            ServerProps.setProperty(vip, contextPath);
        }
    }

    private static void appendVipaddress(String value, String srcVal){
        String splitor = ",";
        // Items are compared exactly, with no trimming; the set starts with the current items so
        // only new ones are appended.
        Set<String> valSet = new HashSet<String>(Arrays.asList(srcVal.split(",")));
        if (value.indexOf(splitor) != -1){
            String[] values = value.split(",");
            String newVipaddress = srcVal;
            for (String val : values){
                if (!valSet.contains(val) && val != null && val.length() > 0){
                    newVipaddress += "," + val;
                    // Written after each added item, so the final write holds all additions;
                    // adding val to the set also skips repeats within value itself.
                    ServerProps.setProperty("server.vipaddress", newVipaddress);
                    valSet.add(val);
                }
            }
        }else{
            // A single value already present leaves server.vipaddress unchanged, e.g. srcVal "a,b"
            // with value "b".
            if (!valSet.contains(value)){
                String newVipaddress = srcVal + "," + value;
                ServerProps.setProperty("server.vipaddress", newVipaddress);
            }
        }
    }
}
