/*
 * Wraps the list of PaymethodFee entries for a paymethod_fees XML element, with each child named
 * paymethod_fee; it is a plain holder with no equality or validation of its own.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "paymethod_fees")
public class PaymethodFees implements Serializable {

	@ElementList(entry = "paymethod_fee")
	private List<PaymethodFee> paymethodFee;

	public List<PaymethodFee> getPaymethodFee() {
		return paymethodFee;
	}

	public void setPaymethodFee(List<PaymethodFee> paymethodFee) {
		this.paymethodFee = paymethodFee;
	}

}
