/*
 * Front door for login. It checks that the user name and password are present, picks the adapter
 * named by the request's adapterlabel, forwards to the Spring bean of that name and returns its
 * result. Every problem becomes a failed RespLoginData with error code -100000.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;
import com.syrotro.ecp.mapp.login.service.context.IUserAllLoginContext;
import com.syrotro.ecp.mapp.login.types.LoginAllAdapterEnum;
import com.syrotro.ecp.mapp.login.util.CheckUtil;
import com.syrotro.necp.core.service.tool.SpringUtil;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserAllLoginProxyContext implements IUserAllLoginContext{
	
	public UserAllLoginProxyContext() {
	}
	
	/**
	 * Any lookup failure, such as no bean of that name, yields null, which login reports as a
	 * wrong user name or password.
	 */
	private IUserAllLoginContext getUserLoginContext(String  beanName){
		try{
			return (IUserAllLoginContext)SpringUtil.getSpringBean(beanName);
		}catch (Exception e) {
		}
		
		return null;
	}

	@Override
	public RespLoginData login(UserLoginVO loginUserVO) {
		RespLoginData resLoginData = new RespLoginData();
		try{
			CheckUtil.validateEmptyData(loginUserVO.getUsername(), "用户名");
			CheckUtil.validateEmptyData(loginUserVO.getUserpassword(), "密码");
			// adapterlabel is an ordinal into LoginAllAdapterEnum; a negative or too large value
			// throws and ends in the catch below.
			LoginAllAdapterEnum adapter = LoginAllAdapterEnum.values()[loginUserVO.getAdapterlabel()];
			IUserAllLoginContext userLoginContext = this.getUserLoginContext(adapter.getName());
			if(userLoginContext == null){
				resLoginData = new RespLoginData();
				resLoginData.setValidate(false);
				resLoginData.setErrorCode(-100000);
				resLoginData.setError("用户名或密码错误");
			}else{
				resLoginData = userLoginContext.login(loginUserVO);
			}
		}catch(Exception e){
			resLoginData.setValidate(false);
			resLoginData.setErrorCode(-100000);
			resLoginData.setError(e.getMessage());
		}
		return resLoginData;
	}
}
