/*
 * Markers for dates written in JSON as \/Date(millis+0800)\/, plus the unescaped /Date( prefix and
 * precomputed prefix lengths. NULLDATE is the millisecond value that
 * JSONSerializeUtil.toDateObject turns into null.
 */
package com.syrotro.ecp.service.json.impl;

public final class JSONConst {
	private JSONConst() {
	}

	public static final String JSONARRAYSTARTPREFIX = "[{";
	public static final String DATEKEY = "_v";
	public static final String DATESTART = "\\/Date(";
	public static final String DATESTARTSEP = "/Date(";
	public static final int DATESTARTSEPLENGTH = DATESTARTSEP.length();
	public static final String DATEENDSEP = ")";
	public static final String DEFAULTTIMEZONE = "+0800";
	public static final int DATESTARTLENGTH = DATESTART.length();
	public static final String DATEEND = ")\\/";
	public static final char TIMEZONEPREFIX = '+';
	public static final long NULLDATE = -62135596800000L;
	public static final String LISTITEMCLASS = "listItemClass";
}
