package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;

import java.util.List;

public interface IUserAllLoginAdapterContext  {
		/**
		 * 按共开方式登录
		 * @param userLoginVO
		 * @return
		 * @throws Exception
		 */
		RespLoginData loginGk(UserLoginVO userLoginVO) throws Exception;

		/**
		 * 按域方式登录
		 * @param userLoginVO
		 * @return
		 * @throws Exception
		 */
		RespLoginData loginDomain(UserLoginVO userLoginVO) throws Exception ;
		
		/**
		 * 提供数据到通讯录，按全量获取指定域下的数据
		 * @param userLoginVO
		 * @return
		 * @throws Exception
		 */
		List<LdapUserStruct> findDomainAllUsers(UserLoginVO userLoginVO) throws Exception;
		
		/**
		 * 提供数据到通讯录，按部门查询指定域下的数据
		 * @param userLoginVO
		 * @return
		 * @throws Exception
		 */
		List<LdapUserStruct> findDomainUsersByDepartment(UserLoginVO userLoginVO, String deptment) throws Exception;
		
		/**
		 * 提供数据到通讯录，增量同步数据
		 * @param userLoginVO
		 * @return
		 * @throws Exception
		 */
		List<LdapUserStruct> findDomainUsersByDepartmentId(UserLoginVO userLoginVO, String dpatid) throws Exception;
		
}
