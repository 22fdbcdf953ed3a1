package com.syrotro.ecp.core.framework.ext.event;

import java.text.MessageFormat;

/**
 * <b>功能名：DataModelDeployEventConst@DataModelDeployEventConst.java</b><br>
 * <b>概要：</b>定义EventDeploy事件常量静态类<br>
 * <b>功能描述：</b><br>
 * <ul>
 * <li>DataModelDeployEventConstAPI：类用于定义数据初始化事件常量。</li>
 * </ul>
 * <b>使用约束：</b><br>
 * <ul>
 * <li>DataModelDeployEventConstAPI：此类是static方法且不需要生成对象。</li>
 * </ul>
 */
public final class DataModelDeployEventConst {
	private DataModelDeployEventConst(){
	}
	public static final String EVENT_ID = "DataModelDeploy";
	/**
	 * Same pattern as the key in DataModelDeployEventAccessRole, so both build identical ids:
	 * ("A", "T") gives "DataModelDeploy.A.T".
	 */
	public static final String EVENTID_FORMAT = "{0}.{1}.{2}";
	public static final String EVENTEXTNAME = "com.syrotro.ecp.core.framework.DataModelDeployEvent";
	/**
	 * 准备事件ID
	 * @param classId  类标识
	 * @param typeId  业务类型标识
	 * @return  String
	 */
	public static String prepareEventId(String classId,String typeId)
	{
		// A null argument is formatted as the text "null".
		return MessageFormat.format(EVENTID_FORMAT, DataModelDeployEventConst.EVENT_ID, classId,typeId);
	}
}
