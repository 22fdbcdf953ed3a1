/*
 * On servlet context startup, copies the properties of three classpath files into JVM system
 * properties without overwriting non-empty ones already set. It then replaces jdbc.username,
 * jdbc.password and jdbc.url in place with decoded values, trying SM4 CBC, SM4 or Blowfish first
 * and a DesUtil loaded by reflection second. It also derives jdbc.validationQuery from
 * jdbc.driver. Failures up to that point are only printed, and startup goes on with whatever was
 * set. The optional integrity check afterwards reads the system properties as they are by then.
 */
package com.syrotro.ecp.framework.jpa;

import com.syrotro.ecp.framework.cons.JdbcConst;
import com.syrotro.ecp.framework.security.Blowfish;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.SM4CBCUtil;
import com.syrotro.ecp.framework.util.SM4EncryptUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.orm.jpa.vendor.Database;

public class JpaConfigListener implements ServletContextListener {

    private static final Log LOG = LogFactory.getLog(JpaConfigListener.class);

    /**
     * Order matters: an existing non-empty key is never overwritten, so when two files define the
     * same key, the earlier file wins, and a -D setting on the JVM wins over all of them.
     */
    private static final String[] PATHS = new String[] { "classpath*:/META-INF/ecp.hibernate.properties",
            "classpath*:/META-INF/ecp.cache.properties",
            "classpath*:/META-INF/ecp.core.service.properties"
    };

    public void contextInitialized(ServletContextEvent ev) {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

        String username = "";
        String password = "";
        String url = "";
        try {
            for (String path: PATHS) {
                Resource[] res = resolver.getResources(path);
                if (res != null && res.length > 0) {
                    // A classpath* pattern can match the same file in several jars; only the first
                    // match is read and the rest are ignored.
                    Resource resource = res[0];
                    Properties properties = PropertiesLoaderUtils.loadProperties(resource);
                    
                    Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator();
                    
                    while ( it.hasNext() ) {
                    	Map.Entry<Object, Object> entry = it.next();
                    	String key = entry.getKey().toString();
                    	String value = String.valueOf(entry.getValue());

                    	String s = System.getProperty(key);
                		// A system property set to an empty string counts as unset and is replaced
                		// by the file value.
                		if ( ( s != null && s.length()!=0 ) ) {
                    		continue;
                    	} else {
                    		System.setProperty(key, value);
                    	}
                    }
                }
            }
            
            //解密url,username,passwd
            username = System.getProperty("jdbc.username");
            if ( username != null && username.length()>0 ) {
            	String newUname = null;
            	// The "sm4cbc" prefix selects SM4 CBC with JdbcConst.JDBC_PASSWD_ENCODE_KEY; any
            	// other value goes to Blowfish. A decoder that throws, rather than returning null,
            	// lands in the outer catch, which skips the password, URL and validation query
            	// steps.
            	if ( username.startsWith("sm4cbc") ) {
            		newUname = SM4CBCUtil.decodeStr(JdbcConst.JDBC_PASSWD_ENCODE_KEY, username);
            	} else {
            		newUname = new Blowfish().decryptString(username);
            	}
            	// A null result falls back to DesUtil.decode. If that also yields null or fails,
            	// jdbc.username keeps the value read from the files.
            	if ( newUname !=null ) {
            		System.setProperty("jdbc.username", newUname);
            	} else {
            		try {
            			// Looked up by name at runtime. Any failure, including a class or method
            			// that cannot be found, is swallowed by the catch below.
            			Class<?> clazz = ClassUtil.getClass("com.syrotro.ecp.framework.util.DesUtil");
            			Method m = ClassUtil.getMethod(clazz, "decode", new Class<?>[]{String.class});
            			Object value = m.invoke(null, username);
            			if ( value !=null ) {
            				System.setProperty("jdbc.username", value.toString());
            			}
            		} catch( Throwable e ) {
            			// 旧解密算法解密失败时不做处理
            		}
            	}
            }
            
            password = System.getProperty("jdbc.password");
            if ( password != null && password.length()>0 ) {
            	String newPwd = null;
                // Only the exact lowercase "true" selects the SM4 path; the default "false" and
                // any other spelling use Blowfish.
                String endcodeSM = System.getProperty("jdbc.password.encodeSM", "false");
                if ( "true".equals(endcodeSM) ) {//国密解密password
                	if ( password.startsWith("sm4cbc") ) {
                		newPwd = SM4CBCUtil.decodeStr(JdbcConst.JDBC_PASSWD_ENCODE_KEY, password);
                	} else {
                		newPwd = SM4EncryptUtil.decodeStr(password, JdbcConst.JDBC_PASSWD_ENCODE_KEY);
                	}
                	// A null or empty SM4 result is taken to mean the password is plain text: the
                	// warning prints its SM4 CBC ciphertext for use in the configuration, and the
                	// value is kept as is. On this path newPwd is therefore never null, so the
                	// DesUtil fallback below is reached only on the Blowfish path.
                	if ( newPwd == null || "".equals(newPwd) ) {
	                	String cipherText = SM4CBCUtil.encodeStr(JdbcConst.JDBC_PASSWD_ENCODE_KEY, password);
						LOG.warn("当前数据库密码为明文,建议使用加密配置: jdbc.password=" + cipherText);
						newPwd = password;
                	}
                } else {
                	newPwd = new Blowfish().decryptString(password);
                }
                
            	if ( newPwd != null) {
            		System.setProperty("jdbc.password", newPwd);
            	} else {
            		try {
            			Class<?> clazz = ClassUtil.getClass("com.syrotro.ecp.framework.util.DesUtil");
            			Method m = ClassUtil.getMethod(clazz, "decode", new Class<?>[]{String.class});
            			Object value = m.invoke(null, password);
            			if ( value !=null ) {
            				System.setProperty("jdbc.password", value.toString());
            			}
            		} catch( Throwable e ) {
            			// 旧解密算法解密失败时不做处理
            		}
            	}
            }

            url = System.getProperty("jdbc.url");
            if ( url != null && url.length()>0 ) {
                // The URL has no SM4 option; it goes through Blowfish first and DesUtil second.
                String newUrl = new Blowfish().decryptString(url);
            	if ( newUrl != null) {
            		System.setProperty("jdbc.url", newUrl);
            	} else {
            		try {
            			Class<?> clazz = ClassUtil.getClass("com.syrotro.ecp.framework.util.DesUtil");
            			Method m = ClassUtil.getMethod(clazz, "decode", new Class<?>[]{String.class});
            			Object value = m.invoke(null, url);
            			if ( value !=null ) {
            				System.setProperty("jdbc.url", value.toString());
            			}
            		} catch( Throwable e ) {
            			// 旧解密算法解密失败时不做处理
            		}
            	}
            }

            String driver = System.getProperty("jdbc.driver");

            //按驱动设置默认的validationQuery
            if ( driver != null && driver.length()>0 ) {
            	// Matching is by case-sensitive substring of the driver class name against
            	// lowercase names ("oracle", "db2", "postgresql", "hsql"), and the first branch
            	// that matches wins. For example, org.postgresql.Driver gives "select version()".
            	// A matching driver overrides any jdbc.validationQuery from the files or the JVM;
            	// for a driver that matches no branch, the property is left untouched.
            	if (driver.indexOf(Database.ORACLE.name().toLowerCase())!=-1 ||
            		driver.indexOf("dm.jdbc")!=-1 ) {
            		System.setProperty("jdbc.validationQuery", "select 1 from dual");
            	} else if ( driver.indexOf(Database.DB2.name().toLowerCase())!=-1 ) {
            		System.setProperty("jdbc.validationQuery", "select 1 from sysibm.sysdummy1");
            	} else if ( driver.indexOf(Database.POSTGRESQL.name().toLowerCase())!=-1 ) {
            		System.setProperty("jdbc.validationQuery", "select version()");
            	} else if ( driver.indexOf(Database.HSQL.name().toLowerCase())!=-1 ) {
            		System.setProperty("jdbc.validationQuery", "select 1 from INFORMATION_SCHEMA.SYSTEM_USERS");
            	} else if ( driver.indexOf("sgcc")!=-1 ) {
            		// For "sgcc" drivers the query depends on jdbc.type, compared ignoring case.
            		// Only MYSQL gets "select 1"; ORACLE, any other value and an unset type all
            		// get the dual query.
            		if ( "ORACLE".equalsIgnoreCase(System.getProperty("jdbc.type")) ) {
            			System.setProperty("jdbc.validationQuery", "select 1 from dual");
            		} else if ("MYSQL".equalsIgnoreCase(System.getProperty("jdbc.type"))) {
            			System.setProperty("jdbc.validationQuery", "select 1");
            		} else {
            			System.setProperty("jdbc.validationQuery", "select 1 from dual");
            		}
            	}
            }

        } catch ( Throwable e ) {
            // Only printed, so startup continues with whatever properties were copied or decoded
            // before the failure.
            e.printStackTrace();
        }
        
        // Runs only when the flag is "true" in any case, and it receives the already decoded
        // values. Any exception from the lookup or doAction fails the context startup.
        String isDataIntegralityCheck = System.getProperty("data.integrality.check", "false");
        if ( "true".equalsIgnoreCase(isDataIntegralityCheck) ) {
        	Map<String, String> mapOutParam = new HashMap<String, String>();
        	Map<String, String> mapInParam = new HashMap<String, String>();
        	mapInParam.put("jdbc.username", System.getProperty("jdbc.username"));
        	mapInParam.put("jdbc.password", System.getProperty("jdbc.password"));
        	mapInParam.put("jdbc.url", System.getProperty("jdbc.url"));
            try {
		        Class<?> clazz = ClassUtil.getClass("com.syrotro.ecp.core.service.dataaccess.util.DataIntegralityCheck");
		        Method m = ClassUtil.getMethod(clazz, "doAction", new Class<?>[]{Map.class, Map.class});
		        m.invoke(null, mapInParam, mapOutParam);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("Data integrality check failed", e);
            }
        }
    }

    /**
     * Nothing is undone here; the system properties set at startup stay for the life of the JVM.
     */
    public void contextDestroyed(ServletContextEvent ev) {
    }
}
