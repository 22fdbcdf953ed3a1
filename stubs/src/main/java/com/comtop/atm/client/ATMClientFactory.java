package com.comtop.atm.client;

/**
 * Stand-in for the Comtop ATM SDK's client factory (com.comtop.atm.client.ATMClientFactory).
 */
public final class ATMClientFactory {

	private static final ATMClient CLIENT = new ATMClient();

	private ATMClientFactory() {
	}

	public static ATMClient getClient() {
		return CLIENT;
	}
}
