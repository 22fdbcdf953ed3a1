/*
 * Builds BaseQueryModel instances carrying a tenant id and an app id, either from arguments or
 * from the current login context. It also turns such a model into an SQL fragment that filters on
 * the OWNERID and APPID columns.
 */
package com.syrotro.ecp.mapp.common.domain.model.vo;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.mapp.common.service.util.LoginContextUtil;
import com.syrotro.ecp.service.tool.StringUtil;

/**
 * 基础参数工具类
 *
 */
public class BaseQueryModelUtil extends AbstractValueObject {

    private static final long serialVersionUID = 4247909689163134886L;

    /**
     * 描述 基础参数初始化，租户和appId需要传进来
     * @param tenantId
     * @param appgid
     * @return BaseQueryModel
     */
    public static BaseQueryModel init(String tenantId,String appgid){
        BaseQueryModel model = new BaseQueryModel();
        model.setTenantId(tenantId);
        model.setAppId(appgid);
        return model;
    }



    /**
     * 描述 从当前登录上下文取租户和appId初始化基础参数
     * @param context
     * @return BaseQueryModel
     */
    public static BaseQueryModel initByContext(IEcpDataContext context){
        BaseQueryModel model = new BaseQueryModel();
        // The values come from LoginContextUtil's current login context, using its tenant id and
        // owner app id; the context argument is not read.
        ILoginContext loginContext = LoginContextUtil.getLoginContext();
        model.setTenantId(loginContext.getTenantId());
        model.setAppId(loginContext.getOwnerAppId());
        return model;
    }

    /**
     * 描述 拼多租户过滤条件
     * @param baseQueryModel
     * @param aliasName
     * @return
     */
    public static String initfiler(BaseQueryModel baseQueryModel,String aliasName){
        String alias = "";
        // An alias such as t makes the result " AND t.OWNERID='A' AND t.APPID='B'" for tenant A
        // and app B; an empty alias leaves the columns unqualified.
        if (StringUtil.isNotEmptyString(aliasName)){
            alias = aliasName + ".";
        }
        // Java string concatenation writes a null tenant or app id as the text null inside the
        // quotes.
        String tenantfilter = " AND " + alias + "OWNERID='" + escapeSql(baseQueryModel.getTenantId()) +"' AND " +alias+ "APPID='" + escapeSql(baseQueryModel.getAppId())+"'";
        return tenantfilter;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value){
        // Doubling each single quote keeps a value like O'Neil inside its literal, as 'O''Neil'.
        return value == null ? null : value.replace("'", "''");
    }
}
