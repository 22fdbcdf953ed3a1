/*
 * Answers a default-mode login by building a LoginContext from user data already placed on the
 * request object and returning it, serialized as JSON, in a RespLoginData tagged with the DEFAULT
 * adapter ordinal.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.mapp.login.domain.model.LoginVO;
import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.SystemUserBO;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;
import com.syrotro.ecp.mapp.login.service.context.IUserAllLoginDefaultContext;
import com.syrotro.ecp.mapp.login.types.LoginAllAdapterEnum;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Date;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统默认用户登录
 * 
 *
 */
@Service("IUserAllLoginDefaultContext")
@Transactional
public class UserAllLoginDefaultContext implements IUserAllLoginDefaultContext {

	private static final int _ONE_REC = 1;

	@SuppressWarnings("unused")
	private static IEcpLog log = EcpLogFactory.getLog(UserAllLoginDefaultContext.class);

	/**
	 * 检查登录信息正确性
	 * 
	 * @param loginUserVO
	 * @param userBO
	 * @return 登录结果
	 * @throws Exception
	 */
	private RespLoginData userLoginCheck(LoginVO loginUserVO, SystemUserBO userBO) throws Exception {

		return userLogin(loginUserVO, userBO);

	}

	private RespLoginData userLogin(LoginVO loginUserVO, SystemUserBO userBO) {
		RespLoginData respDate = new RespLoginData(LoginAllAdapterEnum.DEFAULT.ordinal());
		LoginContext loginContext = new LoginContext();
		respDate.setValidate(true);
		loginContext.setIp(RuntimeEnvUtil.getINSTANCE().getServerHostIP());
		loginContext.setUserId(userBO.getGid());
		loginContext.setUserName(userBO.getUsername());
		loginContext.setUserDisplayName(userBO.getDisplayname());
		loginContext.setTenantId(userBO.getTycjid());// Adapter适配 更新租户信息
		loginContext.setLoginOrgId(userBO.getOrgid());
		Date loginDateTime = new Date();
		EcpDate loginDateTmp = new EcpDate(loginDateTime);
		loginContext.setLoginDate(loginDateTmp);
		respDate.setContext(JSONUtil.toJsonString(loginContext));
		return respDate;
	}

	/**
	 * DES加密密码
	 * 
	 * @return 密文密码
	 * @throws Exception
	 */
	public String encryptByDES(String userid, String passWord) throws Exception {
		if (StringUtil.isEmptyString(userid)) {
			throw new Exception("用户内部id不能为空");
		}
		return "";
	}

	/**
	 * DES解密密码
	 * 
	 * @param passWord
	 *            密文密码
	 * @return 密码
	 * @throws Exception
	 */
	public String decryptByDES(String userid, String passWord) throws Exception {
		if (StringUtil.isEmptyString(userid)) {
			throw new Exception("用户内部id不能为空");
		}
		return "";
	}

	@Override
	@SuppressWarnings("unchecked")
	public RespLoginData login(UserLoginVO loginUserVO) {
		String userName = loginUserVO.getUsername();
		loginUserVO.getUserpassword();
		loginUserVO.getTenantid();
		loginUserVO.getOrgGid();
		// userinfo must be non-null, since the lines below call get on it directly; its gid,
		// displayname and tycjid entries, the same names as the SystemUserBO columns, fill the
		// user id, display name and tenant id.
		Map<String, Object> userinfo = loginUserVO.getUserinfo();
		// The type is the ordinal of DEFAULT, so it depends on that constant's position in
		// LoginAllAdapterEnum.
		RespLoginData respLoginData = new RespLoginData(LoginAllAdapterEnum.DEFAULT.ordinal());
		// validate is true on every call; no check in this method can make it false.
		respLoginData.setValidate(true);
		LoginContext loginContext = new LoginContext();
		loginContext.setUserId(ConvertUtil.toString(userinfo.get("gid")));
		loginContext.setUserName(userName);
		loginContext.setUserDisplayName(ConvertUtil.toString(userinfo.get("displayname")));
		loginContext.setLoginOrgName(ConvertUtil.toString(""));
		loginContext.setTenantId(ConvertUtil.toString(userinfo.get("tycjid")));
		loginContext.setLoginDate(new EcpDate());
		// The context travels as a JSON string, so callers parse it back rather than receiving the
		// LoginContext object.
		respLoginData.setContext(JSONUtil.toJsonString(loginContext));
		return respLoginData;
	}

	/**
	 * 返回数据隔离级别 1 平台 2 租户 3 单位
	 * 
	 * @param tenantId
	 * @param orgGid
	 * @param tycjid
	 * @param tycj
	 * @return
	 */
	@SuppressWarnings("unused")
	private int checkInputData(String tenantId, String orgGid, String tycjid, int tycj) {
		return tycj;
	}

}
