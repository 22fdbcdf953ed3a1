/*
 * Holds int constants used as named literals; the private constructor blocks instantiation.
 */
package com.syrotro.ecp.service.cons;

/**
 * Named numbers.
 */
public final class NumberConst {

	public static final int FOUR = 4;
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int HUNDRED = 100;

	private NumberConst() {
	}
}
