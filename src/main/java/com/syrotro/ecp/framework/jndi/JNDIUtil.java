package com.syrotro.ecp.framework.jndi;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jndi.JndiTemplate;

/**
 * <h1>描述:JNDI工具类</h1>
 *  <ul>
 *     <li>用来查找(JNDI)JNDI服务，作用是绑定资源，取得资源。</li>
 *  </ul>
 */
public final class JNDIUtil {

	private static final Logger logger = LoggerFactory.getLogger(JNDIUtil.class);

	private JNDIUtil() {
	}

	/**
	 * One template is shared by every method here, and getJndiTemplate returns this same instance.
	 */
	private static final JndiTemplate JNDITEMPLATE = new JndiTemplate();

	/**
	 * Milliseconds that registJndi sleeps before each bind. The default is 5000.
	 */
	private static Long waittime = 5000L;

	static {
		if (System.getProperty("jndi.wait.time") != null) {
			try {
				waittime = Long.parseLong(System.getProperty("jndi.wait.time"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public static JndiTemplate getJndiTemplate() {
		return JNDITEMPLATE;
	}

	/**
	 * 得到JNDI对象
	 *
	 * @param String
	 *            jndiName JNDI名称
	 * @return Object JNDI对象
	 */
	public static Object getJndiObject(String jndiName) {
		// The caller's context class loader is saved and restored in finally, so the switch to
		// this class's loader lasts only for the lookup.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(JNDIUtil.class.getClassLoader());
			return JNDITEMPLATE.lookup(jndiName);
		} catch (NamingException e) {
			if (logger.isInfoEnabled()) {
				logger.info("无法获取对应的JNDI对象,JNDI名称[" + jndiName + "]");
			}
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
		// Reached only when the lookup throws NamingException, so callers must handle null.
		return null;
	}

	/**
	 * 注册JNDI对象
	 *
	 * @param String
	 *            jndiName JNDI名称
	 * @param Object
	 *            regObj 注册对象
	 */
	public static void registJndi(String jndiName, Object regObj) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			// Every bind first blocks the calling thread for waittime ms. Any failure is logged as
			// an error and not rethrown (an interrupted sleep also keeps the thread's interrupt
			// status), so the caller cannot tell whether the bind happened.
			Thread.sleep(waittime);
			Thread.currentThread().setContextClassLoader(JNDIUtil.class.getClassLoader());
			JNDITEMPLATE.bind(jndiName, regObj);
			return;
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			logger.error("无法绑定JNDI对象,JNDI名称[" + jndiName + "]" + e.getMessage(), e);
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	/**
	 * 删除JNDI对象
	 *
	 * @param String
	 *            jndiName JNDI名称
	 */
	public static void removeJndi(String jndiName) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(JNDIUtil.class.getClassLoader());
			// A failed unbind is only logged and never rethrown.
			JNDITEMPLATE.unbind(jndiName);
		} catch (NamingException e) {
			if (logger.isInfoEnabled()) {
				logger.info("无法移除JNDI对象,JNDI名称[" + jndiName + "]" + e.getMessage());
			}
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
