/*
 * Serializable configuration type with no fields of its own.
 */
package com.syrotro.ecp.core.framework.context;

import java.io.Serializable;

/**
 * 系统配置
 *
 */
public class EcpConfig implements Serializable{

	private static final long serialVersionUID = 1L;

}
