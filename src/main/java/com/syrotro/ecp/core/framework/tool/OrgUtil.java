package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.service.dataaccess.IUnitQuery;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;

import java.util.List;
import java.util.Map;

public final class OrgUtil implements IEcpToolLogic{

	public static final OrgUtil INSTANCE = new OrgUtil();

	private IUnitQuery unitQuery;

	private OrgUtil() {
	}

	private IUnitQuery getUnitQuery() {
		if (unitQuery == null) {
			unitQuery = OSGiUtil.getService(IUnitQuery.class);
		}
		return unitQuery;
	}

	/**
	 * 设置unitQuery属性
	 */
	public void setUnitQuery(IUnitQuery newunitQuery) {
		this.unitQuery = newunitQuery;
	}

	/**
	 * 是否存在中间机构
	 */
	public boolean isMiddleUnit(String compid) {
		if (getUnitQuery() != null) {
			return getUnitQuery().isMiddleUnit(compid);
		} else {
			return true;
		}
	}

	/**
	 * 是否为管理机构
	 */
	public boolean isManageUnit(String unitcode) {
		if (getUnitQuery() != null) {
			return getUnitQuery().isManageUnit(unitcode);
		} else {
			return true;
		}
	}

	/**
	 * 得到所有上级的全部机构（包含本身）
	 * 
	 * @param compid
	 *            String
	 * @return List<String>
	 */
	public List<String> findAllParentUnitAndSelf(String compid) {
		return getUnitQuery().findAllParentUnitAndSelf(compid);
	}

	/**
	 * 得到所有下级的全部机构（包含本身）
	 * 
	 * @param compid
	 *            String
	 * @return List<String>
	 */
	public List<String> findAllChildUnitAndSelf(String compid) {
		return getUnitQuery().findAllChildUnitAndSelf(compid);
	}

	/**
	 * 得到所有上级管理机构（包含本身）
	 * 
	 * @param compid
	 *            String
	 * @return List<String>
	 */
	public List<String> findAllParentControlUnitAndSelf(String compid) {
		return getUnitQuery().findAllParentControlUnitAndSelf(compid);
	}

	/**
	 * 得到管理机构（如果其本身就是管理机构，直接返回）
	 * 
	 * @param unitcode
	 *            String
	 * @return String
	 */
	public String getControlUnitfinal(String unitcode) {
		if (getUnitQuery() != null) {
			return getUnitQuery().getControlUnit(unitcode);
		} else {
			return unitcode;
		}
	}

	/**
	 * 得到所有下级的全部管理机构（包含本身）
	 * 
	 * @param compid
	 *            String
	 * @return List<String>
	 */
	public List<String> findAllChildControlUnitAndSelf(String compid) {
		return getUnitQuery().findAllChildControlUnitAndSelf(compid);
	}

	/**
	 * 获得最高机构
	 * 
	 * @return String
	 */
	public String findGroupUnit() {
		return getUnitQuery().findGroupUnit();
	}

	/**
	 * 根据机构ID获取单位
	 * 
	 * @param orgId
	 * @return String
	 */
	public String getUnitByOrgId(String orgId) {
		return getUnitQuery().getUnitByOrgId(orgId);
	}

	/**
	 * 将机构ID转化为单位代码
	 * 
	 * @param orgId
	 * @return String
	 */
	public String orgIdToDwdh(String orgId) {
		if (RuntimeEnvUtil.INSTANCE.getMainCompID().equals(orgId)) {
			return "MAIN";
		} else {
			return orgId;
		}

	}

	/**
	 * 将单位代码转化为机构ID
	 * 
	 * @param dwdh
	 * @return String
	 */
	public String dwdhToOrgId(String dwdh) {
		return RuntimeEnvUtil.INSTANCE.getRealCompID(dwdh);
	}

	/**
	 * 根据单位代码和角色查找该单位下的所有的UserId
	 * 
	 * @param dwdh
	 * @param roleId
	 * @return List<String>
	 */
	public List<String> findAllUserByDwdhAndRoleId(String dwdh, final String roleId) {
		return getUnitQuery().findAllUserByDwdhAndRoleId(dwdh, roleId);

	}

	/**
	 * 根据用户Id获取详细的用户信息
	 * 
	 * @param userId
	 * @param loginCompId
	 * @return 用户信息
	 */
	public Map<String, Object> getUserDetailByUserId(String userId, String loginCompId) {
		return getUnitQuery().getUserDetailByUserId(userId, loginCompId);

	}

}
