/*
 * Response model for a login attempt. It holds whether validation passed, an error message and
 * numeric code, a redirect URL, a context JSON string whose structure depends on login type, a
 * token id, the desc, usr and jwtt strings, and the login type. The no-argument constructor leaves
 * the type at LoginAllAdapterEnum.DEFAULT's ordinal, and the int constructor replaces it. There is
 * no getter or setter for loginType, so it stays as constructed.
 */
package com.syrotro.ecp.mapp.login.domain.model;

import com.syrotro.ecp.mapp.login.types.LoginAllAdapterEnum;

import io.swagger.annotations.ApiModel;

/**
 * 资管中心——4A管理——登录返回数据模型<br>
 *
 */
@ApiModel(description = "登录返回模型")
public class RespLoginData {
	
	/**是否验证成功**/
	boolean validate;
	/**错误信息**/
	String error;
	/**跳转URL**/
	String url;
	/**上下文JSON串，不同类型，拼装的结构不一样.按照约定格式**/
	String context;
	/**令牌ID**/
	String tokenid;
	/** 错误码 */
	private int errorCode;

	private String desc;
	
	private String usr;
	
	private String jwtt;
	
	/**
	 * Stores an ordinal, so reordering the LoginAllAdapterEnum constants changes the number held
	 * for DEFAULT; if DEFAULT is declared first, the value is 0.
	 */
	private int loginType = LoginAllAdapterEnum.DEFAULT.ordinal();
	
	
	
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	/**构造函数
	 * <B>方法名称:</B>RespLoginData<br> 
	 */
	public RespLoginData() {
		super();
	}
	/**
	 * <B>方法名称:</B>RespLoginData<br> 
	 * @param type 登录类型
	 *
	 */
	public RespLoginData(int type) {
		super();
		this.loginType = type;
	}
	public boolean isValidate() {
		return validate;
	}
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTokenid() {
		return tokenid;
	}
	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getUsr() {
		return usr;
	}
	public void setUsr(String usr) {
		this.usr = usr;
	}
	
	public String getJwtt() {
		return jwtt;
	}
	public void setJwtt(String jwtt) {
		this.jwtt = jwtt;
	}
	
	
	

}
