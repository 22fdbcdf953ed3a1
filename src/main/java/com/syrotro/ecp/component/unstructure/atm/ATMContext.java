/*
 * Holds the parameters for one ATM upload: creator id and name, job type code, file name and file
 * type. Objects are built through the static createContext overloads, and their fields are never
 * reassigned after construction. Every overload also passes the current login token to
 * HTTPClientUtil.setToken when that token is non-empty, which is a side effect beyond the returned
 * object. Two overloads read the job type code from ATMConfig, and the login comes from
 * LoginContextUtil, which falls back to the configured default user.
 */
package com.syrotro.ecp.component.unstructure.atm;

import com.alibaba.druid.util.StringUtils;
import com.comtop.atm.client.utils.http.HTTPClientUtil;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.StringUtil;

/**
 * 上传ATM的上下文，包含一些上传文件时所需的参数信息
 *
 */
public class ATMContext {

    private String pCreatorId;
    private String pCreatorName;
    private String pJobTypeCode;
    private String pFileName;
    private String pFileType;

    /**
     * This all-fields constructor is private, so it is reached only through the factory methods
     * below.
     */
    private ATMContext(String creatorId, String creatorName, String jobTypeCode, String filenName, String fileType) {
        this.pCreatorId = creatorId;
        this.pCreatorName = creatorName;
        this.pJobTypeCode = jobTypeCode;
        this.pFileName = filenName;
        this.pFileType = fileType;
    }

    /**
     * Only the job type code is set; the creator and file fields stay null.
     */
    public ATMContext(String jobTypeCode) {
        this(null, null, jobTypeCode, null, null);
    }

    /**
     * 获取ATM文件创建者ID
     *
     * @return ATM文件创建者ID
     */
    public String getCreatorId() {
        return pCreatorId;
    }

    /**
     * 获取ATM文件创建者姓名
     *
     * @return ATM文件创建者姓名
     */
    public String getCreatorName() {
        return pCreatorName;
    }

    /**
     * 获取任务类型
     *
     * @return 任务类型
     */
    public String getJobTypeCode() {
        return pJobTypeCode;
    }

    /**
     * 获取文件名称
     *
     * @return 文件名称
     */
    public String getFileName() {
        return pFileName;
    }

    /**
     * 获取文件类型
     *
     * @return 文件类型
     */
    public String getFileType() {
        return pFileType;
    }

    /**
     * 根据当前用户的登录上下文创建对象
     *
     * @param title 文件标题
     * @param bType 文件类型
     * @return ATM上传上下文
     */
    public static ATMContext createContext(String title, String bType) {
        // In the shown code this never returns null, because a DefaultLoginContext built from
        // ATMConfig defaults replaces a missing real context.
        ILoginContext loginContext = LoginContextUtil.getLoginContext();
        String jobTypeCode = ATMConfig.getJobTypeCode();
        String creatorId = loginContext.getUserId();
        String creatorName = loginContext.getUserName();
        // The checks run in the order job type, name, id, and the first empty value throws. The
        // error names the default-creator config key even when the empty value came from a real
        // login context.
        if (StringUtil.isEmpty(jobTypeCode)) {
            throw new EcpRuntimeException("E0212.0402", "配置项%s不能空，需配置值", new Object[] { ATMConfig.CONFIG_JOB_TYPE_CODE_KEY });
        }
        if (StringUtil.isEmpty(creatorName)) {
            throw new EcpRuntimeException("E0212.0402", "配置项%s不能空，需配置值", new Object[] { ATMConfig.CONFIG_DEFAULT_CREATOR_NAME_KEY });
        }
        if (StringUtil.isEmpty(creatorId)) {
            throw new EcpRuntimeException("E0212.0402", "配置项%s不能空，需配置值", new Object[] { ATMConfig.CONFIG_DEFAULT_CREATOR_ID_KEY });
        }
        // tokenId
        String userToken = loginContext.getTokenId();
        // No setToken call is made when the token is null or empty; a DefaultLoginContext always
        // reports a null token.
        if (!StringUtils.isEmpty(userToken)) {
            HTTPClientUtil.setToken(userToken);
        }
        // The title becomes the file name and bType becomes the file type.
        return new ATMContext(creatorId, creatorName, jobTypeCode, title, bType);
    }

    /**
     * 根据传入的参数创建对象
     *
     * @param title 文件标题
     * @param bType 文件类型
     * @param jobTypeCode jobTypeCode
     * @param creatorId 用户ID
     * @param creatorName 用户名称
     * @param userToken Token ID
     * @return ATM上传上下文
     */
    public static ATMContext createContext(String title, String bType, String jobTypeCode, String creatorId, String creatorName, String userToken) {
        // Nothing is validated here, so null or empty arguments are stored exactly as given.
        if (!StringUtils.isEmpty(userToken)) {
            HTTPClientUtil.setToken(userToken);
        }
        return new ATMContext(creatorId, creatorName, jobTypeCode, title, bType);
    }

    /**
     * 创建ATMContext对象
     *
     * @return ATMContext对象
     */
    public static ATMContext createContext() {
        // Only the job type code is checked, and the creator and file fields stay null. The login
        // context is used only for its token.
        String jobTypeCode = ATMConfig.getJobTypeCode();
        if (StringUtil.isEmpty(jobTypeCode)) {
            throw new EcpRuntimeException("E0212.0402", "配置项%s不能空，需配置值", new Object[] { ATMConfig.CONFIG_JOB_TYPE_CODE_KEY });
        }
        String userToken = LoginContextUtil.getLoginContext().getTokenId();
        if (!StringUtils.isEmpty(userToken)) {
            HTTPClientUtil.setToken(userToken);
        }
        return new ATMContext(jobTypeCode);
    }

    /**
     * 创建ATMContext对象
     *
     * @param jobTypeCode
     *            任务类型编码
     * @return ATMContext对象
     */
    public static ATMContext createContext(String jobTypeCode) {
        // tokenId
        String userToken = LoginContextUtil.getLoginContext().getTokenId();
        // The job type code is not checked, so a null value is accepted.
        if (!StringUtils.isEmpty(userToken)) {
            HTTPClientUtil.setToken(userToken);
        }
        return new ATMContext(jobTypeCode);
    }

}
