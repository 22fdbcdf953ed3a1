/*
 * Holds the error codes for the extension-point configuration exceptions, each built by appending
 * a four-digit suffix to one shared prefix.
 */
package com.syrotro.ecp.core.framework.domain.exception.res;

/**
 * 扩展点配置文件异常国际化资源.
 */
public final class AmdConfigExtItemExceptionResConst {
    /**
     * The private constructor means the class is used only for its constants. With the prefix, the
     * two codes come out as E0404.0101 and E0404.0102.
     */
    private AmdConfigExtItemExceptionResConst() {
    }

    /**
     * 平台组件代号error码.
     */
    public static final String COREFRAMEWORK_COMPONENT_ERROR =
        "E0404.";

    /**
     * 配置文件扫描不正确.
     */
    public static final String EX_PARAM_SEARCHERROR =
        COREFRAMEWORK_COMPONENT_ERROR
                    + "0101";

    /**
     * 配置文件找不到异常.
     */
    public static final String EX_PARAM_FILENOTFOUNDERROR =
        COREFRAMEWORK_COMPONENT_ERROR
                    + "0102";
}
