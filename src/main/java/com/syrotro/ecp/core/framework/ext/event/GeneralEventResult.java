package com.syrotro.ecp.core.framework.ext.event;

import com.syrotro.ecp.core.framework.model.Result;

/**
 * <b>功能名：GeneralEventResult@GeneralEventResult.java</b><br>
 * <b>概要：</b>通用Event事件处理结果<br>
 */
public class GeneralEventResult extends Result {

}
