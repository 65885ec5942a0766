/*
 * Payment at the store: PaymentData with a PAYMENT_AT_STORE description, no credit card and no
 * other fields.
 */
package de.brilaro.cewe.cart.model;

import de.brilaro.cewe.xtci.enums.PaymentMethod;

public class PaymentPOS extends PaymentData {
	
	/*=============================+
	 | Methods                     |
	 +=============================*/	

	/**
	 * Constructor: pay at the store
	 */
	public PaymentPOS() {
		
		super(PaymentDescription.createPayment(PaymentMethod.PAYMENT_AT_STORE));
	}
}
