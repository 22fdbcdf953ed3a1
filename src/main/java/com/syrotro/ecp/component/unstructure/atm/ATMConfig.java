/*
 * Loads atmClient.properties from the classpath once, when the class is first initialised, and
 * serves three ATM request settings from it through static getters. If the file cannot be found or
 * read, initialisation throws an EcpRuntimeException, so no getter can be reached and later use of
 * the class fails as well. Keys that are absent from the file make the getters return null.
 */
package com.syrotro.ecp.component.unstructure.atm;

import com.comtop.atm.client.ATMClientFactory;
import com.syrotro.ecp.service.exception.EcpRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * ATM配置类，用于读取系统配置文件中有关ATM的配置信息。
 *
 */
public final class ATMConfig {
    /**
     * job类型编码Key
     */
    public static final String CONFIG_JOB_TYPE_CODE_KEY = "atm.request.jobTypeCode";
    /**
     * 默认上传用户ID
     */
    public static final String CONFIG_DEFAULT_CREATOR_ID_KEY = "atm.request.defaultCreatorId";
    /**
     * 默认上传用户姓名key
     */
    public static final String CONFIG_DEFAULT_CREATOR_NAME_KEY = "atm.request.defaultCreatorName";

    private static final String CONFIG_FILE_NAME = "atmClient.properties";
    /**
     * Filled only by the static block below and only read afterwards, so every getter sees the
     * same loaded values.
     */
    private static Properties properties = null;

    static {
        try {
            properties = new Properties();
            // The file must be visible to the ATM client factory's class loader, which may differ
            // from this class's own loader.
            InputStream configStream = ATMClientFactory.class.getClassLoader().getResourceAsStream(CONFIG_FILE_NAME);
            if (configStream == null) {
                // A missing file becomes an IOException here, so it and a read failure are both
                // handled by the single catch below.
                throw new IOException(CONFIG_FILE_NAME);
            }
            try {
                properties.load(configStream);
            } finally {
                // Closing in finally releases the stream even when load fails partway.
                configStream.close();
            }
        } catch (IOException e) {
            // The IOException is not passed on; only the file name is carried, as the message
            // argument.
            throw new EcpRuntimeException("E0212.0401", "未找到指定的配置文件", new Object[] { CONFIG_FILE_NAME });
        }
    }

    private ATMConfig() {
    }

    /**
     * 获取job类型编码
     *
     * @return job类型编码
     */
    public static String getJobTypeCode() {
        // Returns null when the key is not in the file.
        return properties.getProperty(CONFIG_JOB_TYPE_CODE_KEY);
    }

    /**
     * 获取默认的上传用户ID
     *
     * @return 默认用户ID
     */
    public static String getDefaultCreatorId() {
        return properties.getProperty(CONFIG_DEFAULT_CREATOR_ID_KEY);
    }

    /**
     * 获取默认上传用户姓名
     *
     * @return 默认用户姓名
     */
    public static String getDefaultCreatorName() {
        return properties.getProperty(CONFIG_DEFAULT_CREATOR_NAME_KEY);
    }

}
