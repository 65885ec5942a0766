/*
 * Base type of the payment variants. Each subclass constructor builds a PaymentDescription through
 * the factory methods and passes it up here, and callers then read it through
 * getPaymentDescription. The field is protected, so subclasses can reassign it.
 */
package de.brilaro.cewe.cart.model;

public abstract class PaymentData {

	/*=============================+
	 | Variables                   |
	 +=============================*/
	
	protected PaymentDescription paymentDescription;
	
	/*=============================+
	 | Methods                     |
	 +=============================*/

	protected PaymentData(PaymentDescription paypaymentDescription) {
		
		this.paymentDescription = paypaymentDescription;
	}

	/**
	 * @return the paymentDescription
	 */
	public PaymentDescription getPaymentDescription() {
		return paymentDescription;
	}
}
