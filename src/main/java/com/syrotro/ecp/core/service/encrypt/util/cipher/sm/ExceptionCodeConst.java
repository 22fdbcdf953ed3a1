/*
 * Holds three constant error-code strings for the sm package; the private constructor stops
 * instances, so callers read them statically.
 */
package com.syrotro.ecp.core.service.encrypt.util.cipher.sm;

/**
 * SM加密相关异常代码常量.
 */
public final class ExceptionCodeConst {
    public static final String ERR_SERVICE_COMPLETENESS_SIGNDATA = "F0225.0001";
    public static final String ERR_SERVICE_COMPLETENESS_CODING = "F0225.0002";
    public static final String ERR_SERVICE_BYTEDECODE = "F0225.0003";
    
    private ExceptionCodeConst() {
        
    }
}
