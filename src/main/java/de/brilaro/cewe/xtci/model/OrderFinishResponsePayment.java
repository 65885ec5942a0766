/*
 * Payment details of a finished order: a payment URL as a wrapped string and a list of return
 * URLs, each a return_url entry.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "payment")
public class OrderFinishResponsePayment  {

	/**
	 * The getter returns the stored list reference itself, so changes made through it affect this
	 * object.
	 */
	@ElementList(entry = "return_url")
	private List<OrderFinishResponsePaymentReturnUrl> returnUrls;

	@Element(name = "payment_url")
	private InnerElementString paymentUrl;

	public InnerElementString getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(InnerElementString paymentUrl) {
		this.paymentUrl = paymentUrl;
	}

	public List<OrderFinishResponsePaymentReturnUrl> getReturnUrls() {
		return returnUrls;
	}

	public void setReturnUrls(
			List<OrderFinishResponsePaymentReturnUrl> returnUrls) {
		this.returnUrls = returnUrls;
	}

}
