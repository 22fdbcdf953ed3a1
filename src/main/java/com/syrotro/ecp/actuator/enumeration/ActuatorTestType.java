/*
 * Maps the type strings used in request paths to the four supported test kinds, each paired with a
 * Chinese description.
 */
package com.syrotro.ecp.actuator.enumeration;

public enum ActuatorTestType {
    ENV("envinfo", "查看环境变量"),
    LOG("logs", "下载日志"),
    CACHE("cache", "测试缓存"),
    REST("rest", "代理测试任意GET型接口");

    private final String value;
    private final String description;

    ActuatorTestType(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String value() {
        return this.value;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the lowercase wire value, not the constant name, so LOG prints as logs.
        return this.value;
    }

    public static ActuatorTestType toType(String typeStr) {
        ActuatorTestType type = resolve(typeStr);
        if (type == null) {
            throw new IllegalArgumentException(String.format(
                    "%s [%s]", "不支持该请求", typeStr));
        } else {
            return type;
        }
    }

    /**
     * Does a linear, case-sensitive match on value, and a null or unmatched string yields null.
     * For example, "logs" gives LOG but "LOG" gives null, which toType turns into
     * IllegalArgumentException.
     */
    public static ActuatorTestType resolve(String typeStr) {
        for (ActuatorTestType type : values()) {
            if (type.value.equals(typeStr)) {
                return type;
            }
        }
        return null;
    }
}
