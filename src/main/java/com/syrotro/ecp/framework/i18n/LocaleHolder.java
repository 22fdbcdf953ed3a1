package com.syrotro.ecp.framework.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The locale of the request thread, taken from the request (Accept-Language).
 */
public enum LocaleHolder {
	INSTANCE;

	public void setLocale(HttpServletRequest request) {
		LocaleContextHolder.setLocale(request.getLocale());
	}

	public Locale getLocale() {
		return LocaleContextHolder.getLocale();
	}

	public void clearLocale() {
		LocaleContextHolder.resetLocaleContext();
	}
}
