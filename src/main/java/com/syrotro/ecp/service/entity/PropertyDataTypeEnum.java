package com.syrotro.ecp.service.entity;

/**
 * Data type of a dynamic entity property; HbmEntityTransUtil maps each to a Hibernate type.
 */
public enum PropertyDataTypeEnum {
	Short, INTEGER, LONG, BIG_DECIMAL, STRING, TEXT, DATE, TIMESTAMP, Byte, BLOB, CLOB, BOOLEAN, EnumType
}
