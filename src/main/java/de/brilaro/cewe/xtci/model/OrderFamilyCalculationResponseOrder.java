/*
 * One order within an order family calculation result. It groups the order's bill sum, taxes and
 * group id as wrapped integers, its transfer, payment fee and shipment fee, its shipping times,
 * and lists of positions and coupon sums, each bound to an element or list entry name. The
 * accessors store and return the references directly, with no checks.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "order")
public class OrderFamilyCalculationResponseOrder implements Serializable {

    @Element(name="bill_sum")
    private InnerElementInt billSum;

    /**
     * transfer and paymethodFee share the TransferSummary type, so OrderDeclarationTransfer.create
     * accepts either when building the transfer for a request.
     */
    @Element
    private TransferSummary transfer;

    /**
     * Each item is an orderposition entry. The accessors keep the field's spelling,
     * getOrderpositions, unlike getOrderPositions in the request classes.
     */
    @ElementList(entry="orderposition")
    private List<OrderPosition> orderpositions;

    /**
     * Each coupon_sum entry becomes one CouponSum in this list.
     */
    @ElementList(entry="coupon_sum")
    private List<CouponSum> couponSum;

    @Element(name="paymethod_fee")
    private TransferSummary paymethodFee;

    /**
     * Uses its own ShipmentMethodFeeSummary type, unlike the payment fee, which is a
     * TransferSummary.
     */
    @Element(name="shipment_method_fee")
    private ShipmentMethodFeeSummary shipmentMethodFee;

    @Element(name="shipping_times")
    private OrderCalculationShippingTimes shippingTimes;

    /**
     * The two tax values and groupId are InnerElementInt wrappers, and any of them may be null
     * when not set, so callers must check before unwrapping.
     */
    @Element(name = "provincial_sales_tax")
    private InnerElementInt provincialSalesTax;
    
    @Element(name = "sales_tax")
    private InnerElementInt salesTax;
    
    @Element(name = "group_id")
    private InnerElementInt groupId;

    public InnerElementInt getBillSum() {
        return billSum;
    }

    public void setBillSum(InnerElementInt billSum) {
        this.billSum = billSum;
    }

    public TransferSummary getTransfer() {
        return transfer;
    }

    public void setTransfer(TransferSummary transfer) {
        this.transfer = transfer;
    }

    public List<OrderPosition> getOrderpositions() {
        return orderpositions;
    }

    public void setOrderpositions(List<OrderPosition> orderpositions) {
        this.orderpositions = orderpositions;
    }

    public List<CouponSum> getCouponSum() {
        return couponSum;
    }

    public void setCouponSum(List<CouponSum> couponSum) {
        this.couponSum = couponSum;
    }

    public TransferSummary getPaymethodFee() {
        return paymethodFee;
    }

    public void setPaymethodFee(TransferSummary paymethodFee) {
        this.paymethodFee = paymethodFee;
    }

    public ShipmentMethodFeeSummary getShipmentMethodFee() {
        return shipmentMethodFee;
    }

    public void setShipmentMethodFee(ShipmentMethodFeeSummary shipmentMethodFee) {
        this.shipmentMethodFee = shipmentMethodFee;
    }

    public OrderCalculationShippingTimes getShippingTimes() {
        return shippingTimes;
    }

    public void setShippingTimes(OrderCalculationShippingTimes shippingTimes) {
        this.shippingTimes = shippingTimes;
    }

	public InnerElementInt getProvincialSalesTax() {
		return provincialSalesTax;
	}

	public void setProvincialSalesTax(InnerElementInt provincialSalesTax) {
		this.provincialSalesTax = provincialSalesTax;
	}

	public InnerElementInt getSalesTax() {
		return salesTax;
	}

	public void setSalesTax(InnerElementInt salesTax) {
		this.salesTax = salesTax;
	}

	public InnerElementInt getGroupId() {
		return groupId;
	}

	public void setGroupId(InnerElementInt groupId) {
		this.groupId = groupId;
	}
}
