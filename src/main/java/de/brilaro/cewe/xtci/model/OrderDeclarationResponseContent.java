/*
 * Carries the values returned for a declared order: order and family ids, success, failure and
 * payment URLs, the bill sum, tax amounts, a late payment flag and details of an earlier order.
 * Each field is a wrapper element whose name comes from its @Element annotation. The class only
 * stores and exposes these values through getters and setters, with no logic of its own. Amounts
 * are held in InnerElementInt, text values including URLs and the timestamp in InnerElementString,
 * and the flag in InnerElementBoolean.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class OrderDeclarationResponseContent implements Serializable {

	@Element(name = "order_id")
	private InnerElementString orderId;

	@Element(name = "form_based_payment_url")
	private InnerElementString formBasedPaymentURL;

	@Element(name = "family_id")
	private InnerElementString familyId;

	@Element(name = "url_success")
	private InnerElementString urlSuccess;

	@Element(name = "url_failure")
	private InnerElementString urlFailure;

	@Element(name = "bill_sum")
	private InnerElementInt billSum;

	@Element(name = "late_payment")
	private InnerElementBoolean latePayment;

	@Element(name = "previous_order_id")
	private InnerElementString previousOrderId;

	@Element(name = "previous_order_timestamp")
	private InnerElementString previousOrderTimeStamp;

	@Element(name = "previous_order_art_ids")
	private OrderDeclarationResponseContentPreviousOrderArtIds previousOrderArtIds;

	@Element(name = "provincial_sales_tax")
	private InnerElementInt provincialSalesTax;

	@Element(name = "sales_tax")
	private InnerElementInt salesTax;

	public InnerElementString getOrderId() {
		return orderId;
	}

	public void setOrderId(final InnerElementString orderId) {
		this.orderId = orderId;
	}

	/**
	 * Returns the wrapper element rather than a plain string; it is null until it is set.
	 */
	public InnerElementString getFormBasedPaymentURL() {
		return formBasedPaymentURL;
	}

	public void setFormBasedPaymentURL(final InnerElementString formBasedPaymentURL) {
		this.formBasedPaymentURL = formBasedPaymentURL;
	}

	public InnerElementString getUrlSuccess() {
		return urlSuccess;
	}

	public void setUrlSuccess(final InnerElementString urlSuccess) {
		this.urlSuccess = urlSuccess;
	}

	public InnerElementString getUrlFailure() {
		return urlFailure;
	}

	public void setUrlFailure(final InnerElementString urlFailure) {
		this.urlFailure = urlFailure;
	}

	/**
	 * The bill sum is held as an int wrapper, like both tax amounts.
	 */
	public InnerElementInt getBillSum() {
		return billSum;
	}

	public void setBillSum(final InnerElementInt billSum) {
		this.billSum = billSum;
	}

	public InnerElementBoolean getLatePayment() {
		return latePayment;
	}

	public void setLatePayment(final InnerElementBoolean latePayment) {
		this.latePayment = latePayment;
	}

	public InnerElementString getPreviousOrderId() {
		return previousOrderId;
	}

	public void setPreviousOrderId(final InnerElementString previousOrderId) {
		this.previousOrderId = previousOrderId;
	}

	/**
	 * The timestamp is kept as a string wrapper, so no date parsing happens in this class.
	 */
	public InnerElementString getPreviousOrderTimeStamp() {
		return previousOrderTimeStamp;
	}

	public void setPreviousOrderTimeStamp(final InnerElementString previousOrderTimeStamp) {
		this.previousOrderTimeStamp = previousOrderTimeStamp;
	}

	/**
	 * Returns the nested element that holds the list of earlier article ids; it is null until it
	 * is set.
	 */
	public OrderDeclarationResponseContentPreviousOrderArtIds getPreviousOrderArtIds() {
		return previousOrderArtIds;
	}

	public void setPreviousOrderArtIds(
			final OrderDeclarationResponseContentPreviousOrderArtIds previousOrderArtIds) {
		this.previousOrderArtIds = previousOrderArtIds;
	}

	public InnerElementInt getProvincialSalesTax() {
		return provincialSalesTax;
	}

	public void setProvincialSalesTax(final InnerElementInt provincialSalesTax) {
		this.provincialSalesTax = provincialSalesTax;
	}

	public InnerElementInt getSalesTax() {
		return salesTax;
	}

	public void setSalesTax(final InnerElementInt salesTax) {
		this.salesTax = salesTax;
	}

	/**
	 * @return the family id of the created order
	 */
	public InnerElementString getFamilyId() {
		// Returns the wrapper itself, so reading the id requires a non-null wrapper.
		return familyId;
	}

	/**
	 * @param familyId
	 *            family id of the created order
	 */
	public void setFamilyId(InnerElementString familyId) {
		this.familyId = familyId;
	}

}
