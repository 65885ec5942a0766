package de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.util;

import java.security.SecureRandom;

/**
 * Access codes of DFM orders: the code by which an order is fetched at the store's photo station.
 */
public final class UtilAccessCode {

	/** Letters and digits that cannot be mistaken for one another when read off the screen. */
	private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int LENGTH = 8;
	private static final SecureRandom RANDOM = new SecureRandom();

	private UtilAccessCode() {
	}

	/**
	 * A new random code for an order that is created on this device.
	 */
	public static String createLocalRandomCode() {
		StringBuilder code = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			code.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
		}
		return code.toString();
	}
}
