/*
 * Builds the error for a configured storage type whose module is not available as a bean. Only the
 * two static factory methods can create instances, because the constructor is private. Each pairs
 * its code with localized text and then appends the Maven dependency the project should add.
 */
package com.syrotro.ecp.component.unstructure.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

public final class NoBeanDefinitionException extends EcpRuntimeException {

	private NoBeanDefinitionException(String errorId, String message) {
		super(errorId,message);
	}

	public static NoBeanDefinitionException createNoOSSException() {
		String key = ExceptionCodeConst.EX_NO_SUCH_BEAN_DEFINITION_FOR_OSS;
		String msg = EcpI18nUtil.localizedString(key, "配置中开启了使用OSS的存储方式，请在pom.xml中加入");
		// The snippet is appended after localization, so it stays untranslated and ${ecp.version}
		// is literal text in the message.
		return new NoBeanDefinitionException(ExceptionCodeConst.EX_NO_SUCH_BEAN_DEFINITION_FOR_OSS, msg +
				"<dependency><groupId>com.syrotro.necp.component</groupId><artifactId>necp.component.unstructure-oss</artifactId><version>${ecp.version}</version></dependency>");
	}

	public static NoBeanDefinitionException createNoATMException() {
		String key = ExceptionCodeConst.EX_NO_SUCH_BEAN_DEFINITION_FOR_ATM;
		String msg = EcpI18nUtil.localizedString(key, "配置中开启了使用ATM的存储方式，请在pom.xml中加入");
		// Same as the OSS case, but with the ATM code and the unstructure-atm artifact.
		return new NoBeanDefinitionException(ExceptionCodeConst.EX_NO_SUCH_BEAN_DEFINITION_FOR_ATM, msg+
				"<dependency><groupId>com.syrotro.necp.component</groupId><artifactId>necp.component.unstructure-atm</artifactId><version>${ecp.version}</version></dependency>");
	}
}
