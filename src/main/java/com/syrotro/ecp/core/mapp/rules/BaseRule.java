package com.syrotro.ecp.core.mapp.rules;

import com.syrotro.ecp.core.mapp.model.Rule;

/**
 * Base of the proxy's routing rules: a rule decides by matches(request); the URL is passed on unchanged
 * unless a rule rewrites it.
 */
public abstract class BaseRule implements Rule {

	public String process(String uri) {
		return uri;
	}

	public String revert(String uri) {
		return uri;
	}
}
