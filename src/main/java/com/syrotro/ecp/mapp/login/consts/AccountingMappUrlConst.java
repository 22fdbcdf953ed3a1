/*
 * Path constants for basic-management endpoints. The composite entries are the base path joined to
 * a suffix, e.g. /necp/mapp/basic + /common/query gives URL_COMMON_ACCOUNTING_COMMON_QUERY, so
 * changing the base means editing the composites as well.
 */
package com.syrotro.ecp.mapp.login.consts;

/**
 * <B>系统代码：</B>资管中心<br>
 * <B>模块代码：</B>基础管理<br>
 * <B>程序内标识:</B>常用url地址定义类<br>
 * 
 * <B>功能名称:</B>常用url定义<br>
 * <B>功能概述:</B>常用url定义<br>
 * 
 */
public class AccountingMappUrlConst {
    public static final String URL_COMMON_ACCOUNTING = "/necp/mapp/basic";
    public static final String URL_COMMON_ACCOUNTING_QUERY = "/necp/mapp/basic/query";
    public static final String URL_COMMON_VER = "v1";
    public static final String COMMON_QUERY = "/common/query";
    public static final String URL_COMMON_ACCOUNTING_COMMON_QUERY = "/necp/mapp/basic/common/query";
}
