package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.necp.core.service.dcispec.IContext;

import java.util.List;

public interface ILdapUserStructContext extends IContext<LdapUserStruct, String>{
	/**
	 * 根据用户名登录
	 * @param domainInfo 名称
	 * @return
	 */
	public List<LdapUserStruct> findByDomainInfo(String domainInfo);
	/**
	 * 返回dn，ou 包含 则查找当前部门
	 * @param dn
	 * @return
	 */
	public List<LdapUserStruct> findByDistinguishedNameLike(String dn);
	/**
	 * 模糊查询用户列表
	 * @param displayName
	 * @return
	 */
	public List<LdapUserStruct> findlistByDisplayNameLike(String displayName);

}
