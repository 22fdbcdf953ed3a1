/*
 * Detects changes to the JDBC username, password and URL between starts by comparing their SM3
 * encodings with a JSON record kept on disk. If the record file is missing or blank, the current
 * encodings are written to it and the Spring config file named by the spring.config.location
 * system property is copied into the same directory. Otherwise each differing field is named in an
 * error message, the saved config copy is copied back over the source config, and an
 * EcpRuntimeException is thrown. formatFilePath converts forward slashes in both paths to the
 * platform separator before they are used.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.framework.util.DesUtil;
import com.syrotro.ecp.service.config.AppOperatorSystemType;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.FileUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class DataIntegralityCheck {

    private static String PREFIX_SM3 = "{SM3}";

    public static void doAction(Map<String, String> mapInParam, Map<String, String> mapOutParam) {

        String strDbUsername = mapInParam.get("jdbc.username");
        String strDbPassword = mapInParam.get("jdbc.password");
        String strDbUrl = mapInParam.get("jdbc.url");

        Map<String, String> mapParamVal = new HashMap<String, String>();
        Map<String, String> mapParamCheck = new HashMap<String, String>();

        // oldVerify Data
        String strDataIntegrality = "";
        String strVerifyDataIntegrality = "";

        // mapParam Data,build verifyDataIntegrality String
        mapParamVal = new HashMap<String, String>();
        // Each value passes through DesUtil.encodeSM3 before it is stored or compared, so the
        // record file holds the encoded forms rather than the raw inputs.
        mapParamVal.put("jdbc.username",DesUtil.encodeSM3(strDbUsername));
        mapParamVal.put("jdbc.password", DesUtil.encodeSM3(strDbPassword));
        mapParamVal.put("jdbc.url", DesUtil.encodeSM3(strDbUrl));
        strVerifyDataIntegrality = JSONObject.toJSONString(mapParamVal);
        
        // The record path comes from the data.integrality.path system property and falls back to
        // the fixed default when that property is unset.
        String dataIntegralityFullPath = System.getProperty("data.integrality.path",
                "/tmpDataIntegrality/data.integrality.txt");
        dataIntegralityFullPath = formatFilePath(dataIntegralityFullPath);
        File fileDataIntegrality = new File(dataIntegralityFullPath);

        String srcSpringConfigLocationPath = System.getProperty("spring.config.location");
        srcSpringConfigLocationPath = formatFilePath(srcSpringConfigLocationPath);
        // The extracted name keeps its leading separator, so "/etc/app/application.yml" on Linux
        // gives "/application.yml", and appending it to the record's directory gives the path of
        // the saved copy; spring.config.location must be set for this line to work.
        String springConfigName = srcSpringConfigLocationPath.substring(srcSpringConfigLocationPath.lastIndexOf(File.separator));
        String tarSpringConfigLocationFullPath = "";
        if (fileDataIntegrality.exists()) {
            strDataIntegrality = FileUtil.readTextFile(dataIntegralityFullPath);
            // The saved-copy path is filled in only when the record exists, which is also the only
            // branch that reads it.
            tarSpringConfigLocationFullPath = fileDataIntegrality.getParentFile().getPath() + springConfigName;
        }

        // 不存在，则创建
        if (StringUtil.isNullOrTrimEmptyString(strDataIntegrality)) {
            File fileDataIntegralityParent = fileDataIntegrality.getParentFile();
            if (!fileDataIntegralityParent.exists()) {
                fileDataIntegralityParent.mkdirs();
            }
            FileUtil.writeTextFile(fileDataIntegrality, strVerifyDataIntegrality);
            FileUtil.copyFileToDir(srcSpringConfigLocationPath, fileDataIntegralityParent.getPath());
        } else {// 存在，则判断数据项是否有变更行为，若有，则替换文件(数据完整性不能保证)，并提示异常(iOC加载失败)
            mapParamCheck = new HashMap<String, String>();
            mapParamCheck = JSONObject.parseObject(strDataIntegrality, Map.class);
            String errMsg = "";
            // Each key is checked separately so the message names every changed field; for
            // example, a changed URL alone produces "【jdbc.url】" followed by the fixed text.
            if (!(mapParamCheck.get("jdbc.username").equals(mapParamVal.get("jdbc.username")))) {
                errMsg = errMsg.concat("【").concat("jdbc.username").concat("】");
            }
            if (!(mapParamCheck.get("jdbc.password").equals(mapParamVal.get("jdbc.password")))) {
                errMsg = errMsg.concat("【").concat("jdbc.password").concat("】");
            }
            if (!(mapParamCheck.get("jdbc.url").equals(mapParamVal.get("jdbc.url")))) {
                errMsg = errMsg.concat("【").concat("jdbc.url").concat("】");
            }
            if(!StringUtil.isNullOrTrimEmptyString(errMsg)){
            	errMsg = errMsg.concat("数据库配置字段有变更行为，违反完整性保护原则！");
            	// The source config is overwritten with the copy saved on the first run before the
            	// exception is thrown.
            	FileUtil.copyFile(tarSpringConfigLocationFullPath, srcSpringConfigLocationPath);
            	throw new EcpRuntimeException("ECP.1001",errMsg);
            }
        }
    }
    
    /**
     * The operating system is decided once, at class load, from the separator character: a
     * backslash means Windows and anything else means Linux.
     */
    private static AppOperatorSystemType operatorSystemType = File.separatorChar == '\\' ? AppOperatorSystemType.Windows : AppOperatorSystemType.Linux;
    
    public static final String PATH_SEPPREFX = "/";

    /**
     * 
     * formatFilePath:将原始路径中的“/”统一转化为与操作系统一致的符号信息
     * 
     * @param inputPath
     * @return
     */
    public static String formatFilePath(String inputPath) {

        String formatedFilePath = "";
        if (AppOperatorSystemType.Windows == operatorSystemType) {
            // On Windows the backslash replacement must be quoted, because replaceAll treats "\"
            // in a replacement string as an escape; on Linux "/" is replaced by "/", so the path
            // comes back unchanged.
            formatedFilePath = inputPath.replaceAll(PATH_SEPPREFX, Matcher.quoteReplacement(File.separator));
        } else if (AppOperatorSystemType.Linux == operatorSystemType) {
            formatedFilePath = inputPath.replaceAll(PATH_SEPPREFX, File.separator);
        }

        return formatedFilePath;
    }

}
