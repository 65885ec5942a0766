/*
 * Content returned when an order is finished: the order id, the order text, the payment details
 * and an access code, each bound to an element.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class OrderFinishResponseContent implements Serializable {

	@Element(name="order_id")
	private InnerElementString orderId;

	@Element
	private InnerElementString ordertxt;

	@Element
	private OrderFinishResponsePayment payment;

    /**
     * Package-private and wrapped; getAccessCode and setAccessCode expose it as a plain String.
     */
    @Element
    InnerElementString access_code;
	public InnerElementString getOrderId() {
		return orderId;
	}

	public void setOrderId(InnerElementString orderId) {
		this.orderId = orderId;
	}

	public InnerElementString getOrdertxt() {
		return ordertxt;
	}

	public void setOrdertxt(InnerElementString ordertxt) {
		this.ordertxt = ordertxt;
	}

	public OrderFinishResponsePayment getPayment() {
		return payment;
	}

	public void setPayment(OrderFinishResponsePayment payment) {
		this.payment = payment;
	}

	/**
	 * Returns null when no access code is set, otherwise the string inside the wrapper.
	 */
	public String getAccessCode(){
		if (access_code == null){
			return null;
		}
		return access_code.getValue();
	}

	/**
	 * Wraps a non-null s in a new InnerElementString. A null s clears the field rather than
	 * storing a wrapper around null.
	 */
	public void setAccessCode(String s){
		if(s != null) {
			access_code = new InnerElementString(s);
		}
		else{
			access_code = null;
		}
	}
}
