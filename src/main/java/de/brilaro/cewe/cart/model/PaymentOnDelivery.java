/*
 * Cash-on-delivery payment with no extra fields; its description is CASH_ON_DELIVERY and holds no
 * credit card.
 */
package de.brilaro.cewe.cart.model;

import de.brilaro.cewe.xtci.enums.PaymentMethod;

public class PaymentOnDelivery extends PaymentData {

	/*=============================+
	 | Methods                     |
	 +=============================*/

	/**
	 * Constructor: pay with cash on delivery
	 */
	public PaymentOnDelivery() {
		
		super(PaymentDescription.createPayment(PaymentMethod.CASH_ON_DELIVERY));
	}
}
