package com.syrotro.necp.core.service.dcispec;

/**
 * <p>描述: 定义角色的服务接口定义，需要继承Role类，以在低层的Actor得以使用</p>
 *
 */
public interface IRole {
}
