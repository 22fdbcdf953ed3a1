/*
 * Plain holder for the four audit values, two timestamps and two int user ids, with the same
 * accessor names as IAuditModel.
 */
package com.syrotro.ecp.framework.model.audit;

import java.util.Date;

public class AuditHbmComponent {
	private Date sCreateTime;
	private Date sLastTime;
	/**
	 * Because this is a primitive int, an unset creator reads as 0 rather than null.
	 */
	private int sCreator;
	private int sModifier;

	public Date getsCreateTime() {
		return sCreateTime;
	}

	public void setsCreateTime(Date sCreateTime) {
		this.sCreateTime = sCreateTime;
	}

	public Date getsLastTime() {
		return sLastTime;
	}

	public void setsLastTime(Date sLastTime) {
		this.sLastTime = sLastTime;
	}

	public int getsCreator() {
		return sCreator;
	}

	public void setsCreator(int sCreator) {
		this.sCreator = sCreator;
	}

	public int getsModifier() {
		return sModifier;
	}

	public void setsModifier(int sModifier) {
		this.sModifier = sModifier;
	}
}
