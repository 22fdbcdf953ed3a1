package com.syrotro.ecp.core.framework.types;

/**
 * 逻辑类型
 *
 * @Title: LogicType.java
 */
public enum LogicType {
    /**
     * 并且
     */
    AND,
    /**
     * 或者
     */
    OR,
    /**
     * 非
     */
    NOT;
    
    /**
     * Takes no arguments and does nothing; enum constructors are always private.
     */
    private LogicType() {
        
    }
}
