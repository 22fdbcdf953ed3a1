package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.IPUtil;

/**
 * Facts about the runtime this server runs in.
 */
public final class RuntimeEnvUtil implements IEcpToolLogic {

	public static final RuntimeEnvUtil INSTANCE = new RuntimeEnvUtil();

	/** The unit code that stands for the main company. */
	private static final String MAIN_UNIT = "MAIN";

	private RuntimeEnvUtil() {
	}

	public static RuntimeEnvUtil getINSTANCE() {
		return INSTANCE;
	}

	/** This program runs on its embedded server, never inside the UAP platform. */
	public boolean isUAP() {
		return false;
	}

	/** The org id of the main company (setting main.compid), MAIN when unset. */
	public String getMainCompID() {
		return ServerProps.getProperty("main.compid", MAIN_UNIT);
	}

	/** The org id a unit code stands for: MAIN is the main company, other codes are ids. */
	public String getRealCompID(String unitCode) {
		return MAIN_UNIT.equals(unitCode) ? getMainCompID() : unitCode;
	}

	public String getServerName() {
		return MappConst.getServerName();
	}

	public String getServerHostIP() {
		return IPUtil.getHostIP();
	}
}
