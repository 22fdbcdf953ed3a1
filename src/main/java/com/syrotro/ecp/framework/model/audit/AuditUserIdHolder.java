/*
 * Looks up the current user's numeric id for audit stamping by reflection. It tries the Spring
 * bean named ecpDataContextService first, then a static login-context class loaded by name. It
 * returns -1 when neither yields a parseable id.
 */
package com.syrotro.ecp.framework.model.audit;

import com.syrotro.ecp.framework.spring.SpringContextHolder;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 用于向审计实体的审计字段注入当前的用户Id的工具类
 */
public class AuditUserIdHolder {

	private static final Logger LOG = LoggerFactory.getLogger(AuditUserIdHolder.class);

	public static int getId() {
		int userId = -1;
		
		Long startTime = System.currentTimeMillis();
		// Any step can fail, for example a missing bean, a null context or a non-numeric id. Any
		// exception leaves userId at -1 and is logged only at debug level.
		try {
			// use reflection to get the user id from the ecp data context service
			Object ecpDataContextService = SpringContextHolder.INSTANCE.getApplicationContext().getBean("ecpDataContextService");
			Method getEcpDataContextMethod = ClassUtil.getMethod(ecpDataContextService, "getCurrentDataContext", null);
			Object ecpDataContext = getEcpDataContextMethod.invoke(ecpDataContextService, null);
			Method getLoginContextMethod = ClassUtil.getMethod(ecpDataContext, "getLoginContext", null);
			Object loginContext = getLoginContextMethod.invoke(ecpDataContext, null);
			Method getUserIdMethod = ClassUtil.getMethod(loginContext, "getUserId", null);
			userId = Integer.parseInt((String) getUserIdMethod.invoke(loginContext, null));
		} catch (Exception ex) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("get guankong Id error", ex);
			}
		}
		// A first lookup whose id parses to -1 also reaches this fallback.
		if (userId == -1) {
			// 兼容4a登录
			try {
				Class clazz = Class.forName("com.syrotro.ecp.mapp.login.util.LoginContextUtil");
				Method getLoginContextMethod = ClassUtils.getStaticMethod(clazz, "getLoginContext", null);
				Object loginContext = getLoginContextMethod.invoke(null, null);
				Method getUserIdMethod = ClassUtil.getMethod(loginContext, "getUserId", null);
				userId = Integer.parseInt((String) getUserIdMethod.invoke(loginContext, null));
			} catch (Exception ex) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("get 4a Id error", ex);
				}
			}
		}
		if (LOG.isInfoEnabled()) {
			// Runs on every call and logs the lookup time in milliseconds; each call does its own
			// full lookup, and the audit listener calls it twice per insert.
			LOG.info("userId: " + userId + ", time spend: " + (System.currentTimeMillis() - startTime));
		}
		return userId;
	}
}
