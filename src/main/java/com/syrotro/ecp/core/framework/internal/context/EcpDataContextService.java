/*
 * Keeps login contexts in a cache keyed by token and rebuilds full data contexts from them, and
 * also binds one data context to the current thread. saveDataContext caches only the login half.
 * findDataContext reads it back, or takes it from a LoginContextHolder loaded by name, normalizes
 * its locale and attaches a fresh business context. setCurrentDataContext stores the context in a
 * static ThreadLocal and registers a log context that reads from it; clearCurrentDataContext drops
 * the thread binding.
 */
package com.syrotro.ecp.core.framework.internal.context;

import com.syrotro.ecp.core.framework.annotations.OSGiService;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContextService;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.log.LogContextHolder;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.EcpI18nUtil;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
@OSGiService
public class EcpDataContextService implements IEcpDataContextService {
    private static final String CACHE_KEY_ClASSID = "datacontext";
    private static final String CACHE_KEY_TYPEID = "cache";
	private ICache<String, ILoginContext> cache;


    private ICache<String, ILoginContext> getCache() {
        // Checked on every access. When Redis is enabled but the held cache's class name lacks
        // "redis" (case-insensitive), the cache is dropped and fetched again. This means a
        // non-Redis cache is replaced once Redis is enabled. Otherwise the cache is created lazily
        // on first use.
        if(RedisUtil.getRedisService().isEnabled() && (cache!=null && cache.getClass().toString().toLowerCase().indexOf("redis")==-1)){
            LOG.info("cache\u5bf9\u8c61\u9519\u8bef\uff0credis\u5f00\u542f\uff0c\u91cd\u7f6ecache\u5bf9\u8c61,\u6b64\u65f6cache\u4e3aHashMap\u7c7b\u578b");
            cache = null;
        }
        if (cache == null) {
            cache = EcpService.getCacheService(StringUtil.genCacheName(CACHE_KEY_ClASSID, CACHE_KEY_TYPEID));
        }
        return cache;
    }

	private static final ThreadLocal<IEcpDataContext> currentContext = new ThreadLocal<IEcpDataContext>();
	private static final Log LOG = LogFactory.getLog(EcpDataContextService.class);
	
	public IEcpDataContext findDataContext(String token) {
		// An empty token gives an empty context with no login context, whose getBusinessContext
		// therefore returns null.
		if(StringUtil.isEmpty(token)){
			return new EcpDataContext();
		}
		ILoginContext loginContext = getCache().get(token);
		if(loginContext == null){
			Object userinfo = null;
			try{
				// On a cache miss the login context comes from the holder by reflection: its
				// public static INSTANCE field is read and getLoginContext is invoked. Any
				// failure, such as the class being absent, is only debug-logged and leaves
				// userinfo null. A context found this way is not written into the cache.
				Class<?> clz = Class.forName("com.syrotro.ecp.core.web.login.LoginContextHolder");
				if(clz != null){
					Field field = clz.getField("INSTANCE");
					Object instance = field.get(clz);
					if(instance !=  null){
						Method method = ClassUtil.getMethod(clz, "getLoginContext", new Class[0]);
						userinfo = method.invoke(instance);
					}
				}
			}catch(Exception ex){
				if(LOG.isDebugEnabled())
					LOG.debug("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5f02\u5e38:"+ex.getMessage());
			}
			
			if(userinfo != null){
				loginContext = (ILoginContext) userinfo;
				// The holder's context must carry the requested token; on a mismatch an empty
				// context is returned instead of another session's data.
				if(loginContext != null && !token.equals(loginContext.getTokenId())){
					LOG.info("\u4ece\u7f13\u5b58\u53d6\u4e0a\u4e0b\u6587token\u4e0d\u4e00\u81f4,token:"+token+"\u7ebf\u7a0btoken"+loginContext.getTokenId()+"\uff0c\u8fd4\u56de\u7a7a\u7684\u4e0a\u4e0b\u6587");
					return new EcpDataContext();					
				}
			}
		}
		if(loginContext != null){
		    //设置I18N
		    Locale locale = loginContext.getLocale();
		    if(locale != null){
		        // The casts here and below assume the concrete LoginContext. setLocale also
		        // rewrites localeStr from the Locale's toString(), and any exception in this block
		        // is only logged.
		        try{
		            //jdk1.6不支持Locale的构造
		            locale.hashCode();
		            //所以此句用于验证jdk版本，在jdk1.6中该句将会报错
		            ((LoginContext)loginContext).setLocale(locale);
		        }catch(Exception e){
		            if(LOG.isWarnEnabled()){
		                LOG.warn("\u767b\u5f55\u4e0a\u4e0b\u6587\u4e2d Locale\u5728JDK1.8\u73af\u5883\u6784\u9020\uff0c\u5728JDK1.6\u8fd0\u884c\u65f6\u4f7f\u7528\u62a5\u9519\uff0c\u5c06\u4f7f\u7528\u9ed8\u8ba4Locale");
		            }
		        }
		    }
		    // localeStr, possibly just refreshed above, wins and is passed whole to the
		    // one-argument Locale constructor; an empty one gives EcpI18nUtil's default global
		    // locale.
		    if (StringUtil.isNotEmpty(loginContext.getLocaleStr())) {
		        ((LoginContext) loginContext).setLocale(new Locale(loginContext.getLocaleStr()));
		    } else {
		        ((LoginContext) loginContext).setLocale(EcpI18nUtil.getDefaultGlobalLocale());
            }
		    // The business context is set before the login context, so the one built by
		    // DataContextUtil is kept. A blank one is created later only if that call returned
		    // null.
		    EcpDataContext result  = new EcpDataContext();
		    result.setBusinessContext(DataContextUtil.createBusinessContext(loginContext));
			result.setLoginContext(loginContext);
			return result;
		}
		// Reached when the token is non-empty, the cache misses and the holder yields nothing.
		return null;
	}

	public void saveDataContext(String token,IEcpDataContext dataContext	) {
		// Only the login half is cached; findDataContext rebuilds the business context on each
		// lookup.
		this.getCache().put(token, dataContext.getLoginContext());
	}

	public void clearDataContext(String token) {
	    this.getCache().remove(token);
	}

	public Collection<IEcpDataContext> findAllDataContext(){
		Collection<IEcpDataContext> result = new ArrayList<IEcpDataContext>();
		Collection<ILoginContext> loginContexts =  this.getCache().values();
		if(loginContexts!= null && loginContexts.size() > 0){
			// Null entries are skipped. The wrappers have no business context, so their
			// getBusinessContext creates a blank one on first call.
			for (final ILoginContext loginContext : loginContexts) {
				if(loginContext != null){
					EcpDataContext dataContext = new EcpDataContext();
					dataContext.setLoginContext(loginContext);
					result.add(dataContext);
				}
			}
		}
		return result;
	}
	
	public void setCurrentDataContext(String token,final IEcpDataContext dataContext) {		
		currentContext.set(dataContext);
        // Evaluated once at binding time. If the context or its login half was missing then, the
        // getters that test this flag return null even when a login context is added later.
        final boolean contextNullFlag = dataContext == null || dataContext.getLoginContext() == null;
		LogContextHolder.INSTANCE.setLogContext(new LogContextHolder.ILogContext(){
			@Override
			public String getUserId() {
                return contextNullFlag ? null : dataContext.getLoginContext().getUserId();
			}

			@Override
			public String getUserName() {
                return contextNullFlag ? null : dataContext.getLoginContext().getUserName();
			}

			@Override
			public String getOrgName() {
			    return dataContext!=null && dataContext.getBusinessContext()!=null ? dataContext.getBusinessContext().getOrgId() : null;
			}

			@Override
			public String getLoginOrgName() {
                return contextNullFlag ? null : dataContext.getLoginContext().getLoginOrgId();
			}

			@Override
			public String getIp() {
                return contextNullFlag ? null : dataContext.getLoginContext().getIp();
			}

            @Override
            public Locale getLocale() {
                // Defaults to SIMPLIFIED_CHINESE without a login context. A non-empty locale
                // string is split on "-" or else "_" and rebuilt with an upper-cased country:
                // "en-us" gives Locale("en", "US"). A string with neither separator keeps the
                // default pair and yields zh_CN. With an empty string the login context's Locale
                // is used, unless touching it throws.
                Locale locale = Locale.SIMPLIFIED_CHINESE;
                if(dataContext!= null && dataContext.getLoginContext() != null){
                    locale = dataContext.getLoginContext().getLocale();
                    String localeStr = this.getLocaleStr();
                    if(StringUtil.isEmpty(localeStr)){
                        try{
                            locale.hashCode();
                        }catch(Exception ex){
                            return Locale.SIMPLIFIED_CHINESE;
                        }
                    }
                    if (StringUtil.isNotEmpty(localeStr)) {
                        String[] srcLanguage = {"zh", "CN"};
                        if (localeStr!=null && localeStr.indexOf("-")!=-1) {
                            srcLanguage = localeStr.split("-");
                        }else if(localeStr!=null && localeStr.indexOf("_")!=-1){
                            srcLanguage = localeStr.split("_");
                        }
                        String[] ecp_locale = srcLanguage;
                        locale = new Locale(ecp_locale[0], ecp_locale[1].toUpperCase());
                    }
                }
                return locale;
            }

            @Override
            public String getLocaleStr() {
                return contextNullFlag ? null : dataContext.getLoginContext().getLocaleStr();
            }

            @Override
            public TimeZone getTimeZone() {
                return contextNullFlag ? null : dataContext.getLoginContext().getTimeZone();
            }

            @Override
            public String getUniqueKey() {
                return contextNullFlag ? null : dataContext.getLoginContext().getUniqueKey();
            }
		});
	}

	public void clearCurrentDataContext() {
		// Removes only the thread binding, so a pooled thread keeps the previous context until
		// this runs.
		currentContext.remove();
	}

	public String createToken(){
		return UuidUtil.newUUID();
	}	
	public IEcpDataContext createEcpDataContext(){
		return new EcpDataContext();
	}
	
	public IEcpDataContext getCurrentDataContext() {
		return currentContext.get();
	}

	
}
