/*
 * Logback fixed-window rolling policy whose maximum window size is a static value, set once when
 * the class loads.
 */
package com.syrotro.ecp.framework.log.policy;

import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;

import com.syrotro.ecp.framework.cons.ServerProps;

public class EcpFixedWindowRollingPolicy extends FixedWindowRollingPolicy {
	
	//日志最大备份数，默认50，可由配置项log.maxbackupindex覆盖
	public static int maxIndex = 50;
	static {
		String maxIndexVal = ServerProps.getProperty("log.maxbackupindex");
		if(maxIndexVal != null){
			// Non-numeric text makes parseInt throw, so the class fails to load.
			maxIndex = Integer.parseInt(maxIndexVal);
		}
	}
	
	protected int getMaxWindowSize() {
		return maxIndex;
	}

}
