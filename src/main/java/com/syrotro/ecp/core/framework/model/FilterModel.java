/*
 * Filter value object that declares no members beyond its DynamicValueObject parent.
 */
package com.syrotro.ecp.core.framework.model;

/**
 * 描述:数据过滤vo <br/>
 * 
 * <br/>
 * 
 * 
 */
public class FilterModel extends DynamicValueObject {

    private static final long serialVersionUID = 1L;

}
