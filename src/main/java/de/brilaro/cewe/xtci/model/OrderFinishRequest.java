/*
 * Request that finishes an order within a client session, adding an optional form-based payment
 * query string as a wrapped element at order 2.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "orderfinish_request")
public class OrderFinishRequest extends ClientSessionRequest {

	/**
	 * Held in an InnerElementString wrapper, so the accessors pass the wrapper itself rather than
	 * a plain String.
	 */
	@Element(name = "form_based_payment_query_string", order = 2)
	private InnerElementString formBasedPaymentQueryString;


	public InnerElementString getFormBasedPaymentQueryString() {
		return formBasedPaymentQueryString;
	}
	public void setFormBasedPaymentQueryString(
			InnerElementString formBasedPaymentQueryString) {
		this.formBasedPaymentQueryString = formBasedPaymentQueryString;
	}


}
