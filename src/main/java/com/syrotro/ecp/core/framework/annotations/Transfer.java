/*
 * Runtime-retained, inherited type annotation that pairs an AbstractEntity subclass with an
 * AbstractValueObject subclass. Both classes must be given, while defaultTransfer stays true
 * unless set.
 */
package com.syrotro.ecp.core.framework.annotations;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
* @ClassName: Transfer 
* @Description: 用于Entity与ValueObject之间动态的实体转换，用于PO到VO或VO到PO转换。
*
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Transfer {

	/**
	 * The bound makes the compiler reject any class that is not an AbstractEntity subtype.
	 */
	Class<? extends AbstractEntity> poClass();

	Class<? extends AbstractValueObject> voClass();
	
	boolean defaultTransfer() default true;

}
