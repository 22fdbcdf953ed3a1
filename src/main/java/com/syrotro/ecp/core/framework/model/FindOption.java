/*
 * Query option value object declaring no members beyond its DynamicValueObject parent.
 */
package com.syrotro.ecp.core.framework.model;

/**
 * 描述:查询选项类 <br/>
 * 
 * <br/>
 * 
 * 
 */
public class FindOption extends DynamicValueObject {

    private static final long serialVersionUID = 1L;

}
