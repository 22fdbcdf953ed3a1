/*
 * Rewrites SQL text so that table names in the NECP_UMC_ form point at ECP table names when the
 * umc.table.model property is umc.ecp, and leaves the SQL untouched otherwise. getTableModel reads
 * that property on each call, and both transfer and getDeploymentmode check it before doing
 * anything else. transfer walks the static name map in insertion order, doing one case-insensitive
 * regex replacement per entry, and masks NECP_UMC_XTYHXX_HISTORY so that name is not altered. The
 * map is filled once in the static initializer and is only read afterwards.
 */
package security.management.platform.model.base.util;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;
import com.syrotro.necp.umc.common.utils.UmcPropUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户管理数据库表模式涉及到的Table名称，旧的UMC模式和新的ECP模式并存
 * <p>
 * <一> mapp框架
 * <p>
 * 1. UMC单独部署的时候设为umc.mapp
 * <p>
 * 2. MAPP框架集成的时候,即此时要单独维护一份表结构脚本，如果与ecp的表结构一致，可以通过语句的方式来查询，
 * 如果表结构不一致的话，需要单独再生成一份
 * <p>
 * 此时按照传统的方式处理。数据表的名字不做更变
 * <p>
 * <二> ECP框架的模式
 * <p>
 * 1.单独部署，也需要做兼容（和ECP框架集成所采用的模式一致,均设为umc.ecp）
 * <p>
 * 2.ECP框架集成
 * <p>
 * umc.table.model=umc.ecp
 * <p>
 *  对table名字进行转换
 * <p>
 */
public class TableAdapter {
    /**
     * Used only by transfer, which logs the SQL at info level before and after conversion.
     */
    private static IEcpLog LOG = EcpLogFactory.getLog(TableAdapter.class);
    /**
     * getTableModel returns this value only when umc.table.model is exactly umc.ecp; any other
     * value yields MAPP_TABLE_MODEL.
     */
    public final static int ECP_TABLE_MODEL = 1;
    public final static int MAPP_TABLE_MODEL = 0;

    /**
     * Maps each source table name to its target name. LinkedHashMap keeps the put order, and
     * transfer applies the replacements in that order.
     */
    private static final Map<String,String> tableTransferMap = new LinkedHashMap<String, String>();
    /**
     * 替换按插入顺序进行，较长的表名须排在以其为前缀的较短表名之前
     */
    static {
        // Each key is used as a regex pattern prefixed with (?i), so it matches in any letter case
        // and also matches where it appears inside a longer name.
        tableTransferMap.put("NECP_UMC_AUDIT_LOG","ECP_AUDIT_LOG");
        tableTransferMap.put("NECP_UMC_DATACENTER", "DATACENTER");
        tableTransferMap.put("NECP_UMC_LOGINFAILINFO", "LOGINFAILINFO");
        tableTransferMap.put("NECP_UMC_MENU", "XTMENU");
        tableTransferMap.put("NECP_UMC_MK", "XTMK");
        tableTransferMap.put("NECP_UMC_ORGANIZATION", "BASIC_ORGANIZATION");
        tableTransferMap.put("NECP_UMC_ORGPERM", "USER_ORG_PERMISSION");
        tableTransferMap.put("NECP_UMC_ORGPERM_WORK", "USER_ORG_PERMISSION_WORK");
        tableTransferMap.put("NECP_UMC_ORGTYPEAUTHMODEL","T_ECP_ORGTYPEAUTHMODEL");
        tableTransferMap.put("NECP_UMC_ORGTYPE", "ORGTYPE");
        tableTransferMap.put("NECP_UMC_ORG_CHANGE", "ORG_CHANGE");
        tableTransferMap.put("NECP_UMC_ORGSCENE", "T_ECP_ORGSCENE");
        tableTransferMap.put("NECP_UMC_ORGSCENERELATION", "T_ECP_ORGSCENERELATION");
        tableTransferMap.put("NECP_UMC_ORGAUTHRELATION", "T_ECP_ORGAUTHRELATION");

        tableTransferMap.put("NECP_UMC_PMSNSETTING","ECP_PMSN_SETTING_MGR");
        tableTransferMap.put("NECP_UMC_PMSNSETTING_WORK", "ECP_PMSN_SETTING_MGR_WORK");
        tableTransferMap.put("NECP_UMC_POSTOP", "XTPOSTOP");
        tableTransferMap.put("NECP_UMC_POSTOPWORK", "XTPOSTOPWORK");
        tableTransferMap.put("NECP_UMC_POSTQX", "XTPOSTQX");
        tableTransferMap.put("NECP_UMC_POSTQXWORK", "XTPOSTQXWORK");
        tableTransferMap.put("NECP_UMC_SSOCONFIGINFO", "SSOCONFIG_INFO");
        tableTransferMap.put("NECP_UMC_THIRD_YHXX", "THIRD_YHXX_MAP");
        tableTransferMap.put("NECP_UMC_USER_UNITDEPT", "ECP_USER_UNITDEPT");
        tableTransferMap.put("NECP_UMC_USER_UNITDEPT_WORK", "ECP_USER_UNITDEPT_WORK");
        tableTransferMap.put("NECP_UMC_XTCS", "XTCS");
        tableTransferMap.put("NECP_UMC_XTPOSTFL", "XTPOSTFL");
        tableTransferMap.put("NECP_UMC_XTPOSTMUTEXSUB", "T_ECP_XTPOSTMUTEXSUB");
        tableTransferMap.put("NECP_UMC_XTPOSTMUTEX", "T_ECP_XTPOSTMUTEX");
        tableTransferMap.put("NECP_UMC_XTPOSTWORK", "XTPOSTWORK");
        tableTransferMap.put("NECP_UMC_XTPOST", "XTPOST");
        tableTransferMap.put("NECP_UMC_XTYHXXWORK", "XTYHXXWORK");
        tableTransferMap.put("NECP_UMC_XTYHXX", "XTYHXX");
        tableTransferMap.put("NECP_UMC_PARAMETER", "ECP_XT_PARAMETER");
        tableTransferMap.put("NECP_UMC_PARAMETER_VALUE", "ECP_XT_PARAMETER_VALUE");
        tableTransferMap.put("NECP_UMC_XTITEMSDX", "XTITEMSDX");
        tableTransferMap.put("NECP_UMC_XTITEMSYW", "XTITEMSYW");
        tableTransferMap.put("NECP_UMC_COMPANYINFO", "COMPANYINFO");
        // This target is also the value for NECP_UMC_LANRUNTIME_BASEDICT further down, so both
        // source names end up as the same table.
        tableTransferMap.put("NECP_UMC_LANBASEDICT", "ECP_LAN_RUNTIME_BASEDICT");
        tableTransferMap.put("NECP_UMC_LANGUAGE", "ECP_LANGUAGE");
        tableTransferMap.put("NECP_UMC_WHITE_SLEEP_USER", "T_ECP_WHITE_SLEEP_USER");
        tableTransferMap.put("NECP_UMC_LANRUNTIME_BASEDICT","ECP_LAN_RUNTIME_BASEDICT");
        tableTransferMap.put("NECP_UMC_ORG_BASIC_MDM", "ORG_BASIC_MDM");
        // The key maps to itself, so in ECP mode the replacement only turns any casing of this
        // name into upper case.
        tableTransferMap.put("NECP_UMC_COMMON_RESOURCE", "NECP_UMC_COMMON_RESOURCE");
        tableTransferMap.put("NECP_UMC_AUDIT_RULE","ECP_AUDIT_RULE");
        tableTransferMap.put("NECP_UMC_USERORG_CHANGE_RECORD","USERORGCHANGERECORD");
        tableTransferMap.put("NECP_UMC_USERSTATSREC","XTUSERSTATSREC");
        tableTransferMap.put("NECP_UMC_WEBMAINMENU", "XTWEBMAINMENU");
    }

    /**
     * 注意特殊场景，当表名不完整的时候:
     * 比如NECP_UMC_XTYHXX_HISTORY
     * 不要错误的进行了替换
     * 不多,暂时全部列出
     */
    public static String transfer (String sql) {
        // In MAPP mode the same string reference is returned and nothing is logged.
        if(getTableModel()==MAPP_TABLE_MODEL) {//如果是单独部署的模式
            return sql;
        }else {
            if(LOG.isInfoEnabled()) {
                LOG.info("转换前的SQL是:"+sql);
            }
            String transferSql = sql;
            for(String key:tableTransferMap.keySet()) {
                // A fresh UUID for each entry acts as a placeholder: the history table name is
                // swapped out, the key is replaced, and then the placeholder is swapped back. With
                // key NECP_UMC_XTYHXX, "NECP_UMC_XTYHXX_HISTORY B,NECP_UMC_XTYHXX C" first becomes
                // "<uuid> B,NECP_UMC_XTYHXX C", then "<uuid> B,XTYHXX C", and finally
                // "NECP_UMC_XTYHXX_HISTORY B,XTYHXX C".
                String uuid =  UuidUtil.newUUID();
                transferSql = transferSql.replaceAll("(?i)"+"NECP_UMC_XTYHXX_HISTORY",uuid);
                transferSql = transferSql.replaceAll("(?i)"+key, tableTransferMap.get(key));
                // The restore step writes the upper-case form, so a lower-case history name in the
                // input comes out upper-cased.
                transferSql = transferSql.replaceAll("(?i)"+uuid,"NECP_UMC_XTYHXX_HISTORY");
            }
            if(LOG.isInfoEnabled()) {
                LOG.info("转换后的SQL是:"+transferSql);
            }

            return transferSql;
        }
    }


    /**
     * The comparison is exact and case-sensitive: an empty value, "umc.mapp", "UMC.ECP" or any
     * other text all give MAPP_TABLE_MODEL, and only "umc.ecp" gives ECP_TABLE_MODEL.
     */
    public static int getTableModel() {
        String tableModel = UmcPropUtil.getProperty("umc.table.model");
        if(StringUtil.isEmptyString(tableModel)){
            return MAPP_TABLE_MODEL;
        }
        if(tableModel.equals("umc.mapp")){
            return MAPP_TABLE_MODEL;
        }else if(tableModel.equals("umc.ecp")) {
            return ECP_TABLE_MODEL;
        }else {
            return MAPP_TABLE_MODEL;
        }
    }
    /**
     * Outside ECP mode this returns 0 without reading umc.deploymentModel.model. In ECP mode an
     * empty property gives 1; otherwise the property is converted by ConvertUtil.toInt, so "2"
     * gives 2.
     */
    public static int getDeploymentmode(){
        if(getTableModel()!=ECP_TABLE_MODEL){
            return 0;
        }
        String deployModel=UmcPropUtil.getProperty("umc.deploymentModel.model");
        if(StringUtil.isEmptyString(deployModel)){
            return 1;
        }else{
            return ConvertUtil.toInt(deployModel);
        }
    }
    /**
     * Prints four sample conversions covering upper, lower and mixed case names, plus the history
     * table placed next to NECP_UMC_XTYHXX. Outside ECP mode each line prints its input unchanged.
     */
    public static final void main(String [] args) {
        System.out.println(TableAdapter.transfer("SELECT * FROM NECP_UMC_XTYHXX B,NECP_UMC_SSOCONFIGINFO C,NECP_UMC_POSTQXWORK CD WHERE A =DSA AND ADFDAF"));
        System.out.println(TableAdapter.transfer("SELECT * FROM NECP_UMC_XTYHXX B,NECP_UMC_SSOCONFIGINFO C,necp_UMC_POSTQXWORK CD WHERE A =DSA AND ADFDAF"));
        System.out.println(TableAdapter.transfer("SELECT * FROM NECP_UMC_XTyHXX B,NECP_uMC_SSOCONFIGINFO C,nECP_UMC_POSTQXWORK CD WHERE A =DSA AND ADFDAF"));
        System.out.println(TableAdapter.transfer("SELECT * FROM NECP_UMC_XTYHXX_HISTORY B,NECP_UMC_XTYHXX C,necp_UMC_POSTQXWORK CD WHERE A =DSA AND ADFDAF"));

    }

}
