/*
 * Turns the tenant datasource list returned by a remote lookup service into ExtDataSourceInfo
 * entries keyed by tenant ID, for the TenantDataSourceProvider it extends. loadFromRemoteServer
 * posts this server's vip addresses and parses the reply's data array into UCTenantDataSource
 * objects. For each entry it builds either a JDBC definition, through getDatabaseType and
 * JdbcConfigBuilder, or a JNDI definition. A malformed reply or an unrecognized entry makes the
 * whole load return null rather than a partial map.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceInfo;
import com.syrotro.ecp.framework.jpa.extds.JndiDataSourceInfo;
import com.syrotro.ecp.service.config.DatabaseType;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.MappUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UC多租户数据源提供者
 */
public class UCTenantDataSourceProvider extends TenantDataSourceProvider {
    private static final IEcpLog LOG = EcpLogFactory.getLog(UCTenantDataSourceProvider.class) ;
    /**
     * Values of UCTenantDataSource.getDsnType: 0 selects a JNDI name, and 1 selects host, port and
     * credentials from the datasource config.
     */
    private static final int DATASOURCE_TYPE_JNDI = 0 ;
    private static final int DATASOURCE_TYPE_JDBC = 1 ;
    
    /**
     * 获取数据源定义的接口定义.
     */
    @Override
    protected String getDataLocation () {
        return "http:/necp/mapp/4a/api/tenant/v1/findDsByTenantidAndAppAddress" ;
    }
    
    /**
     * Maps the string dbType code to a DatabaseType, e.g. "1" gives MySql and "4" gives DB2. Any
     * other value, null included, is logged and yields null, and that null is passed on as is to
     * JdbcConfigBuilder.
     */
    private DatabaseType getDatabaseType(UCTenantDataSourceInfo dataSourceInfo) {
        if("0".equals(dataSourceInfo.getDbType())) {
            return DatabaseType.Oracle;
        }else if("1".equals(dataSourceInfo.getDbType())) {
            return DatabaseType.MySql;
        }else if("2".equals(dataSourceInfo.getDbType())) {
            return DatabaseType.DM;
        }else if("3".equals(dataSourceInfo.getDbType())) {
            return DatabaseType.MSSQL;
        }else if("4".equals(dataSourceInfo.getDbType())) {
            return DatabaseType.DB2;
        }else{
            if(LOG.isErrorEnabled()) {
                LOG.error("不支持的数据库类型:" + dataSourceInfo.getDbType());
            }
            return null;
        }
    }
    
    /**
     * 从远程服务器获取.
     */
    @Override
    protected Map<String, ? extends ExtDataSourceInfo> loadFromRemoteServer(String url) {
        String vipaddress = ServerProps.getProperty("server.vipaddress");
        if(LOG.isInfoEnabled()) {
            LOG.info("开始从4A获取当前服务" + vipaddress + "的多租户数据源");
        }
        JSONObject param = new JSONObject();
        // The property may list several comma-separated addresses, e.g. "svc-a,svc-b" is sent as
        // the JSON array ["svc-a","svc-b"] under appaddress.
        param.put("appaddress", vipaddress.split(","));
        String response = MappUtil.doPost(url, param.toJSONString()) ;
        
        //1.解析数据
        JSONArray jsonArray = null ;
        try {
            // A reply that is not a JSON object, or whose data field is not an array, fails a cast
            // and lands in the catch below. A reply without data leaves jsonArray null for the
            // next check.
            JSONObject jsonObject = (JSONObject) JSON.parse(response);
            if(jsonObject!=null) {
                jsonArray = (JSONArray)jsonObject.get("data") ;
            }
        }catch(Throwable e) {
            if(LOG.isErrorEnabled()) {
                LOG.error(url + "4a返回数据与期望格式不符." + "response:" + response, e);
            }
            return null ;
        }
        if(jsonArray == null) {
            if(LOG.isErrorEnabled()) {
                LOG.error(url + "4a返回数据与期望格式不符." + "response:" + response);
            }
            return null ;
        }
        // The anonymous TypeReference subclass keeps the generic List<UCTenantDataSource> type at
        // runtime, so fastjson binds each element to UCTenantDataSource rather than to a plain
        // JSONObject.
        TypeReference<List<UCTenantDataSource>> ucTypeReference = new TypeReference<List<UCTenantDataSource>>() {};
        Type ucType = ucTypeReference.getType();
        List<UCTenantDataSource> ucTenants = JSON.parseObject(jsonArray.toJSONString(), ucType);
        
        //2.转化数据到缓存对象.
        Map<String, ExtDataSourceInfo> extDataSources = new HashMap<String, ExtDataSourceInfo>() ;
        for(UCTenantDataSource ucTenant : ucTenants) {
            ExtDataSourceInfo extDsInfo = null ;
            // A dsnType of 1 with no datasourceConfigVO fails this test and the JNDI test too, so
            // it ends in the error branch like an unknown type.
            if(ucTenant.getDsnType()==DATASOURCE_TYPE_JDBC && ucTenant.getDatasourceConfigVO() != null) {
                UCTenantDataSourceInfo dataSourceInfo = ucTenant.getDatasourceConfigVO();
                DatabaseType databaseType = this.getDatabaseType(dataSourceInfo);
                JdbcConfigBuilder builder = new JdbcConfigBuilder();
                extDsInfo = builder.build(databaseType, dataSourceInfo.getDbHost(), dataSourceInfo.getDbPort(), dataSourceInfo.getDbName(),
                        dataSourceInfo.getDbUser(), dataSourceInfo.getDbPwd());
            }else if(ucTenant.getDsnType()==DATASOURCE_TYPE_JNDI) {
                JndiDataSourceInfo jndiDataSource = new JndiDataSourceInfo() ;
                jndiDataSource.setJndi(ucTenant.getJndiName());
                extDsInfo = jndiDataSource ;
            }else{
                if(LOG.isErrorEnabled()) {
                    LOG.error(url + "4a返回数据源类型不符合接口定义.应为0或1，实际为" + ucTenant.getDsnType() + ",4A返回报文 为:" + response);
                }
                // Returning here drops every entry already converted, so one bad entry makes the
                // whole load yield null.
                return null ;
            }
            // The tenant ID serves as the map key, the global ID and the target of each
            // definition.
            extDsInfo.setGlobalId(ucTenant.getTenantId());
            extDsInfo.setTarget(ucTenant.getTenantId());
            // When two entries share a tenant ID, only the later one stays in the map; put returns
            // the replaced one so it can be logged.
            ExtDataSourceInfo oriDsInfo = extDataSources.put(ucTenant.getTenantId(), extDsInfo) ;
            if(oriDsInfo != null && LOG.isWarnEnabled()) {
                LOG.warn("已覆盖已有扩展数据源." + "租户ID:" + ucTenant.getTenantId() + ",原数据源信息:" + JSON.toJSONString(oriDsInfo) 
                        + ",新数据源信息:" + JSON.toJSONString(extDsInfo));
            }
            if(LOG.isInfoEnabled()) {
                LOG.info("从4A获取到当前服务" + vipaddress + "下租户" + ucTenant.getTenantId() + "的数据源");
            }
        }
        return extDataSources ;
    }    
}
