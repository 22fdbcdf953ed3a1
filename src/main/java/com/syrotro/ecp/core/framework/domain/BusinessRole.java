package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.model.IBusinessObject;

/**
 * 业务角色基类
 *
 */
public class BusinessRole<BO extends IBusinessObject,ACT extends IBusinessAction>{
	

}
