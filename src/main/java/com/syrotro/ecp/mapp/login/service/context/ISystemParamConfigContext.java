/*
 * Specializes the generic entity context for SystemParamConfigBO records keyed by String. It adds
 * a lookup by parameter name and a yes/no check that a parameter key is configured.
 */
package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.bo.SystemParamConfigBO;
import com.syrotro.necp.component.genentity.spec.IGenEntityContext;

import java.util.List;

public interface ISystemParamConfigContext extends IGenEntityContext<SystemParamConfigBO, String>{
	/**
	 * 按参数名称csmc查询
	 * @param csmc 参数名称
	 * @return
	 */
	public List<SystemParamConfigBO> findByCsmc(String csmc);
	/**
	 * 验证是否已配置此参数
	 * @param paramKey
	 * @return 存在返回true，否则为false
	 */
	public boolean checkParamConfig(String paramKey);
}
