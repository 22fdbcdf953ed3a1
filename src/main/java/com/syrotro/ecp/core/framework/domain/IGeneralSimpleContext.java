/*
 * Specialises the general context to AbstractValueObject values, with one setter for class and
 * type ids.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;

/**
 * 本上下文仅使用以于通用的动态对象，sf,of，bf等使用，简化通用编程。
 */
public interface IGeneralSimpleContext extends IGeneralContext<AbstractValueObject>  {

    public void setClassIdAndTypeId(String classId, String typeId);
}
