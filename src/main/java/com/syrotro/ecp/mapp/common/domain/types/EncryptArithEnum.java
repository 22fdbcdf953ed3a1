/*
 * Maps each supported digest or cipher to two strings: a brace-wrapped tag such as {SHA1} and the
 * fully qualified name of a helper class. The private constructor fixes both per constant, and the
 * getters expose them to callers choosing an algorithm.
 */
package com.syrotro.ecp.mapp.common.domain.types;

public enum EncryptArithEnum {

	DES3("{3DES1}", "com.syrotro.ecp.mapp.login.crypto.Ecp3DesEncryptUtil"), SHA1(
			"{SHA1}", "com.syrotro.ecp.mapp.login.crypto.EcpSHA1EncryptUtil"), MD5(
			"{MD5}", "com.syrotro.ecp.mapp.login.crypto.EcpMD5EncryptEncryptUtil"),SM3("{SM3}","com.syrotro.ecp.mapp.login.crypto.EcpSM3EncryptUtil"),
			SM4("{SM4}","com.syrotro.ecp.mapp.login.crypto.EcpSM4EncryptUtil");

	private String enumId;

	private String enumValue;

	public String getEnumId() {
		return enumId;
	}

	public void setEnumId(String enumId) {
		this.enumId = enumId;
	}

	public String getEnumValue() {
		return enumValue;
	}

	public void setEnumValue(String enumValue) {
		this.enumValue = enumValue;
	}

	private EncryptArithEnum(String enumId, String enumValue) {
		this.enumId = enumId;
		this.enumValue = enumValue;
	}

}
