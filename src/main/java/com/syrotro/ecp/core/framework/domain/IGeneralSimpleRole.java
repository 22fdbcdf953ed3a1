/*
 * Specialises the general role to AbstractValueObject values, with one setter for class and type
 * ids.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;

/**
  * <li>说明：本Role类仅在于SF|BF把动态entity作为值对对象的情况
 */
public interface IGeneralSimpleRole extends IGeneralRole<AbstractValueObject>{

    public void setClassIdAndTypeId(String classId, String typeId);
}
