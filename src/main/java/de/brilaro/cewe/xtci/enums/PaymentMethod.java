/*
 * Payment methods with numeric ids and a flag telling whether each is form-based, plus a lookup
 * from id.
 */
package de.brilaro.cewe.xtci.enums;

public enum PaymentMethod {
	PAYMENT_AT_STORE				(0,  false),
	CREDIT_CARD						(1,  true),
	DEBIT_NOTE						(2,  true),
	BILL							(3,  false),
	EXTERNAL						(4,  false),
	CASH_ON_DELIVERY				(8,  false),
	ONLINE_TRANSFER					(9,  true),
	PAYPAL							(14, true),
	PAYU							(16, true),
	TRUSTLY							(17, true),
	SOFORTUEBERWEISUNG				(18, true),
	BRAZILIANCHECKCARD				(19, true),
	PAYROLL							(21, false),
    PAYDIREKT                       (24, true);

	private final int 		id;
	/**
	 * True for card, debit note, online transfer and the wallet-style methods; false for store,
	 * bill, external, cash on delivery and payroll.
	 */
	private final boolean 	formbased;
	
	private PaymentMethod(int id, boolean formbased){
		this.id = id;
		this.formbased = formbased;
	}
	
	public int getId(){
		return id;
	}
	
	public boolean isFormbased() {
		return formbased;
	}
	
	/**
	 * Ids have gaps, so fromId(5) or fromId(15) gives null, while fromId(14) gives PAYPAL.
	 */
	public static PaymentMethod fromId(int id) {
		for (PaymentMethod paymentMethod : values()) {
			if (paymentMethod.id == id) {
				return paymentMethod;
			}
		}
		return null;
	}
}
