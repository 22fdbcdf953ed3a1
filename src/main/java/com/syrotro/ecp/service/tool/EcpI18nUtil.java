package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.spring.SpringContextHolder;

import java.text.MessageFormat;
import java.util.Locale;

import org.springframework.context.ApplicationContext;

/**
 * Localized messages, read from the application context's MessageSource.
 */
public final class EcpI18nUtil implements IEcpToolLogic {

	private EcpI18nUtil() {
	}

	public static String localizedString(String key, String defaultValue) {
		return localizedString(key, defaultValue, (Object[]) null);
	}

	/**
	 * The message of the key in the default locale, its {n} filled from args. Without a
	 * context or an entry, the default text is formatted instead.
	 */
	public static String localizedString(String key, String defaultValue, Object... args) {
		ApplicationContext context = SpringContextHolder.INSTANCE.getApplicationContext();
		if (context != null) {
			return context.getMessage(key, args, defaultValue, getDefaultGlobalLocale());
		}
		if (defaultValue == null || args == null || args.length == 0) {
			return defaultValue;
		}
		return MessageFormat.format(defaultValue, args);
	}

	public static Locale getDefaultGlobalLocale() {
		return Locale.getDefault();
	}
}
