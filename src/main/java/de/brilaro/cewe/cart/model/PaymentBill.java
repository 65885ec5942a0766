/*
 * Payment data for paying by bill: a BILL description with no credit card details.
 */
package de.brilaro.cewe.cart.model;

import de.brilaro.cewe.xtci.enums.PaymentMethod;

public final class PaymentBill extends PaymentData {

	public PaymentBill() {
		
		super(PaymentDescription.createPayment(PaymentMethod.BILL));
	}
}
