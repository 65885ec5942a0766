/*
 * Content of an order family calculation response: five totals as wrapped integers, a list of
 * per-order results and a risky-cart flag, each bound to an element name. The getters and setters
 * pass these through unchanged, and isRiskyCart turns the optional flag into a plain boolean.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * orderfamilycalculation/content
 */
@Root(name = "content")
public class OrderFamilyCalculationResponseContent implements Serializable {
	/**
	 * Each total is held in an InnerElementInt wrapper, so callers read the number through the
	 * wrapper and must allow for a null wrapper when it was never set.
	 */
	@Element(name="total_parts")
    private InnerElementInt totalParts;
	
	@Element(name="total_bill_sum")
	private InnerElementInt totalBillSum;
	
	@Element(name="total_coupon_sum")
	private InnerElementInt totalCouponSum;
	
	@Element(name="total_products_sum")
    private InnerElementInt totalProductsSum;
	
	@Element(name="total_products_quantity")
	private InnerElementInt totalProductsQuantity;
	
	/**
	 * Each list item is an order entry; the per-order sums, positions, fees and shipping times
	 * live in OrderFamilyCalculationResponseOrder.
	 */
	@ElementList(entry="order")
	private List<OrderFamilyCalculationResponseOrder> orders;
	
	/**
	 * Boxed in an InnerElementBoolean wrapper, so the field can be null, which isRiskyCart
	 * handles.
	 */
	@Element(name="risky_cart")
	private InnerElementBoolean riskyCart;
	
	public InnerElementInt getTotalParts() {
		return totalParts;
	}

	public void setTotalParts(InnerElementInt totalParts) {
		this.totalParts = totalParts;
	}

	public InnerElementInt getTotalBillSum() {
		return totalBillSum;
	}

	public void setTotalBillSum(InnerElementInt totalBillSum) {
		this.totalBillSum = totalBillSum;
	}

	public InnerElementInt getTotalCouponSum() {
		return totalCouponSum;
	}

	public void setTotalCouponSum(InnerElementInt totalCouponSum) {
		this.totalCouponSum = totalCouponSum;
	}

	public InnerElementInt getTotalProductsSum() {
		return totalProductsSum;
	}

	public void setTotalProductsSum(InnerElementInt totalProductsSum) {
		this.totalProductsSum = totalProductsSum;
	}

	public InnerElementInt getTotalProductsQuantity() {
		return totalProductsQuantity;
	}

	public void setTotalProductsQuantity(InnerElementInt totalProductsQuantity) {
		this.totalProductsQuantity = totalProductsQuantity;
	}

    public List<OrderFamilyCalculationResponseOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderFamilyCalculationResponseOrder> orders) {
        this.orders = orders;
    }

	public InnerElementBoolean getRiskyCart() {
		return riskyCart;
	}

	public void setRiskyCart(InnerElementBoolean riskyCart) {
		this.riskyCart = riskyCart;
	}
	
	/**
	 * Returns false when riskyCart is null, so a missing flag reads the same as an explicit false.
	 * Otherwise it returns the wrapper's isValue().
	 */
	public boolean isRiskyCart(){
		return riskyCart != null ? riskyCart.isValue() : false;
	}
}
