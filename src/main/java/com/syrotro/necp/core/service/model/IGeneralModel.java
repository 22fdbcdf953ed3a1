package com.syrotro.necp.core.service.model;

import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.service.model.IBusinessObject;

/**
 * 
 *有状态的模型接口
 */
public interface IGeneralModel extends IBusinessObject, IDataModel {
}
