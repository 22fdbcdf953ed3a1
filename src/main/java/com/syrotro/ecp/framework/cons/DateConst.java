package com.syrotro.ecp.framework.cons;

import com.syrotro.ecp.service.json.impl.JSONConst;

/**
 * The JSON date form "\/Date(ms+0800)\/" as the JSON service defines it.
 */
public final class DateConst {

	/** Length of the "/Date(" that starts a JSON date. */
	public static final int DATESTARTSEPLENGTH = JSONConst.DATESTARTSEPLENGTH;

	private DateConst() {
	}
}
