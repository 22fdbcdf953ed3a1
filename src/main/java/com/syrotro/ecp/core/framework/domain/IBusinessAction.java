package com.syrotro.ecp.core.framework.domain;

/**
 * 用户继承此接口，设置事务级别及传播特性。
 * 面向用户上下文环境的可以添加如下注解:@Transactional(rollbackFor = {EntityContextException.class,Exception.class},
 * propagation = Propagation.REQUIRED)
 *
 */
public interface IBusinessAction {

}
