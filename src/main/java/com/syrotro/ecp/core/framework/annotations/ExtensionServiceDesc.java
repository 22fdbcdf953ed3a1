package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ECP前端框架用来描述业务层拓展服务的业务信息和技术信息
 * 
 */
@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ExtensionServiceDesc {
	
	/**
	 * 业务域
	 */
	public String businessDomain();
	
	/**
	 * 功能ID
	 * @return
	 */
	public String caption();
	
	/**
	 * 描述
	 * @return
	 */
	public String description();
	
	/**
	 * 开发版本
	 * @return
	 */
	public String devVersion();
	
	/**
	 * 创建人
	 * @return
	 */
	public String createUser();
	
	/**
	 * 审核人
	 * @return
	 */
	public String reviewer();
	
	/**
	 * 审核日期
	 * @return
	 */
	public String reviewDate();
	/**
	 * 功能连接
	 * @return
	 */
	public String helpUrl();
}
