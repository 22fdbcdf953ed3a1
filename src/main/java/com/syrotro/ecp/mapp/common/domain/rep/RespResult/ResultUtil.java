/*
 * Static factories that wrap a payload in a RespResult, with the code and default message from
 * ResultEnum. Callers can give their own message, which is turned into a string with ConvertUtil.
 */
package com.syrotro.ecp.mapp.common.domain.rep.RespResult;

import com.syrotro.ecp.service.tool.ConvertUtil;

/**
 * 全局结果转换类
 *
 */
public class ResultUtil {

    public static RespResult success(Object object) {// 不带提示码的成功
        // A null payload is replaced with an empty string, so successful results never carry null
        // data.
        if (object == null) {
            object = "";
        }

        return new RespResult(ResultEnum.SUCCESS.getCode(), ResultEnum.SUCCESS.getMsg(), object);
    }

    public static RespResult success(Object message, Object object) {
        if (object == null) {
            object = "";
        }

        return new RespResult(ResultEnum.SUCCESS.getCode(), ConvertUtil.toString(message), object);
    }

    public static RespResult fail(Object message, Object object) {
        return new RespResult(ResultEnum.FAIL.getCode(), ConvertUtil.toString(message), object);
    }

    public static RespResult fail(Object message) {
        return new RespResult(ResultEnum.FAIL.getCode(), ConvertUtil.toString(message), "");
    }

    public static RespResult notFound() {
        return new RespResult(ResultEnum.NOT_FOUND.getCode(), ResultEnum.NOT_FOUND.getMsg(), "");
    }

    public static RespResult parameterError(Object message) {
        // Here the caller's message goes into the data slot, while the message text is the enum's
        // fixed one.
        return new RespResult(ResultEnum.PARAMETER_ERROR.getCode(), ResultEnum.PARAMETER_ERROR.getMsg(), message);
    }

    public static RespResult systemError(Object message) {
        return new RespResult(ResultEnum.ERROR.getCode(), ResultEnum.ERROR.getMsg(), "");
    }
}
