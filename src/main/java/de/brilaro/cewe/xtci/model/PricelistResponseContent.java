/*
 * Groups the parts of a price list response's content element: articles, transfers, add-ons,
 * payment method fees and shipment method fees, each a nested element. The add_ons, paymethod_fees
 * and shipment_method_fees elements carry explicit names in their annotations. The annotations for
 * articles and transfers give no name. Getters and setters pass the objects through unchanged.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class PricelistResponseContent implements Serializable {

	@Element
	private Articles articles;
	@Element
	private Transfers transfers;
	@Element(name = "add_ons")
	private AddOns addOns;
	@Element(name = "paymethod_fees")
	private PaymethodFees paymethodFees;
	@Element(name = "shipment_method_fees")
	private ShipmentMethodFees shipmentMethodFees;

	public Articles getArticles() {
		return articles;
	}

	public void setArticles(Articles articles) {
		this.articles = articles;
	}

	public Transfers getTransfers() {
		return transfers;
	}

	public void setTransfers(Transfers transfers) {
		this.transfers = transfers;
	}

	public AddOns getAddOns() {
		return addOns;
	}

	public void setAddOns(AddOns addOns) {
		this.addOns = addOns;
	}

	public PaymethodFees getPaymethodFees() {
		return paymethodFees;
	}

	public void setPaymethodFees(PaymethodFees paymethodFees) {
		this.paymethodFees = paymethodFees;
	}

	public ShipmentMethodFees getShipmentMethodFees() {
		return shipmentMethodFees;
	}

	public void setShipmentMethodFees(ShipmentMethodFees shipmentMethodFees) {
		this.shipmentMethodFees = shipmentMethodFees;
	}

}
