package com.syrotro.ecp.core.framework.functor.algorithm;

/**
 * 泛型算法接口
 *
 */
public interface INAlgorithm {
    /*
     * 算法处理工具类
     * 将实体模型所有算法处理都封装在本包下面，算法类实现本公共接口。
     * 本包中的算法类均提供无状态的静态实例定义
     */
}
