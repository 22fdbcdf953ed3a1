package com.syrotro.necp.core.service.model;

import java.io.Serializable;

/**
 * 标示模型接口
 */
public interface IIdentifyModel<ID extends Serializable> extends IGeneralModel{
	
	/**
	 * 模型主键.
	 */
	public ID getGid();

	/**
	 * 设置主键.
	 */
	public void setGid(ID newgid);
}
