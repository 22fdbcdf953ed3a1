/*
 * Holds fully qualified extension-point names as string constants for lookup elsewhere; the class
 * has no behavior beyond these values.
 */
package com.syrotro.ecp.core.framework.ext;

/**
 * 
 * <b>功能名：extItemConst@ExtItemConst.java</b><br>
 * <b>概要：</b>定义规范的常量静态类<br>
 */
public final class ExtItemConst {
	
	/**
	 * The private constructor keeps the holder from being instantiated, since only its static
	 * fields are meant to be read.
	 */
	private ExtItemConst(){
	}

	public static final String METAMODELEXTNAME = "com.syrotro.ecp.component.ef.service.ext.MetaModel";
	
	public static final String DATAMODELEXTNAME = "com.syrotro.ecp.component.ef.service.ext.DataModel";

	public static final String METAITEMTYPEEXTNAME = "com.syrotro.ecp.component.ef.service.ext.MetaItemType";

	public static final String OPERATOREXTNAME = "com.syrotro.ecp.operator.Operator";
	
	public static final String OPERATOREVENTEXTNAME="com.syrotro.ecp.operator.OperatorEvent";

	public static final String OPERATORLOADEVENTEXTNAME="com.syrotro.ecp.operator.OperatorLoadEvent";

	public static final String OPERATORACTIONEXTNAME="com.syrotro.ecp.operator.OperatorAction";

	public static final String TOPICEXTNAME="com.syrotro.ecp.component.ef.service.ext.Topic";

	/**
	 * The general and task event names use the core.framework prefix, unlike the ef.service.ext
	 * and operator groups above.
	 */
	public static final String GENERALEVENTEXTNAME = "com.syrotro.ecp.core.framework.GeneralEvent";

	public static final String TASKEVENTNAME = "com.syrotro.ecp.core.framework.TaskEvent";
}
