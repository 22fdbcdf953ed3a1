package com.syrotro.ecp.core.framework.domain;

/**
 * DCI设计的领域角色的最高接口，凡实现该接口的表达为一个领域角色，角色所拥有功能委托给Context
 * 
 */
public interface IRole {
}
