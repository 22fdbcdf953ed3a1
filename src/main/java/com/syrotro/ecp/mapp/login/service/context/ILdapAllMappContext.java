package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.LdapOrgStruct;
import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;

import java.util.List;

public interface ILdapAllMappContext {
	/**
	 * 用户登录域验证和初始化
	 * @return
	 */
	public RespLoginData loginDomain() ;
	/**
	 * 按用户名查找用户
	 * @param userName 用户名称
	 * @return
	 * @throws Exception 
	 */
	public List<LdapUserStruct> findUser(String userName) throws Exception ;
	/**
	 * 查找全部组织机构
	 * @return
	 * @throws Exception 
	 */
	public List<LdapOrgStruct> findDepartMent() throws Exception ;
	/**
	 * 按部门ID查找用户
	 * @param departId
	 * @return
	 * @throws Exception 
	 */
	public List<LdapUserStruct> findUserByDepartId(String departId) throws Exception ;
	/**
	 * 同步所有用户
	 * @throws Exception 
	 */
	public void syncUserByDepartId() throws Exception ;
	/**
	 * 同步所有部门
	 * @throws Exception 
	 */
	public void syncDepartMent() throws Exception ;
	/**
	 * 按displayname 模糊查询用户列表
	 * @param displayName
	 * @return
	 * @throws Exception 
	 */
	public List<LdapUserStruct> findlistByDisplayNameLike(String displayName) throws Exception;
}
