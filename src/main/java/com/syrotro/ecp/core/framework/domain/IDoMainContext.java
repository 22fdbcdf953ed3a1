package com.syrotro.ecp.core.framework.domain;

/**
 *领域上下文 
 */
public interface IDoMainContext {
}
