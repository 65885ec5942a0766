/*
 * Bundles the calculated cart for one delivery type with the money values and shipment choices
 * derived from it, as a mutable holder filled through setters. Only the project list is created
 * here; every other field stays null until its setter runs. getNumberOfShippingGroups() is the one
 * computed value, and it works from the projects' shipping groups.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.core.i18n.Money;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calculated cart as the checkout screens show it for one delivery type: its projects, photo
 * packs, total, coupon refunds and the shipment methods it allows.
 */
public class ModelCart {
    /**
     * Final and created empty with no setter; the getter returns this live list, so projects are
     * added through it.
     */
    private final List<ModelProject> mProjects = new ArrayList<>();
    /**
     * Unlike mProjects, this stays null until setPhotopackModels() runs.
     */
    private List<ModelPhotopack> mPhotopackModels;
    private CartOrderpartsCalculations mCalculatedCart;
    private DeliveryType mDeliveryType;
    private Money mTotal;
    private Map<String, Money> mTotalCouponRefund;
    /**
     * Whether this set contains a given method depends on ShipmentMethod's equals and hashCode.
     */
    private Set<ShipmentMethod> mAllowedShippingMethods;

    public List<ModelProject> getProjects() {
        // Returns the list itself, not a copy, so changes made through it show up in this cart.
        return mProjects;
    }

    public List<ModelPhotopack> getPhotopackModels() {
        return mPhotopackModels;
    }

    public void setPhotopackModels(List<ModelPhotopack> photopackModels) {
        mPhotopackModels = photopackModels;
    }

    public CartOrderpartsCalculations getCalculatedCart() {
        return mCalculatedCart;
    }

    public void setCalculatedCart(CartOrderpartsCalculations calculatedCart) {
        mCalculatedCart = calculatedCart;
    }

    public DeliveryType getDeliveryType() {
        return mDeliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        mDeliveryType = deliveryType;
    }

    public Money getTotal() {
        return mTotal;
    }

    public void setTotal(Money total) {
        mTotal = total;
    }

    /**
     * The amount that each coupon code takes off the cart.
     */
    public Map<String, Money> getTotalCouponRefund() {
        return mTotalCouponRefund;
    }

    public void setTotalCouponRefund(Map<String, Money> totalCouponRefund) {
        mTotalCouponRefund = totalCouponRefund;
    }

    public Set<ShipmentMethod> getAllowedShippingMethods() {
        return mAllowedShippingMethods;
    }

    public void setAllowedShippingMethods(Set<ShipmentMethod> allowedShippingMethods) {
        mAllowedShippingMethods = allowedShippingMethods;
    }

    /**
     * How many shipping groups the cart's projects are shipped in.
     */
    public int getNumberOfShippingGroups() {
        // Counts distinct strings through a set: projects in groups A, A and B give 2, and a cart
        // with no projects gives 0. A null shipping group counts as one group of its own, because
        // a HashSet accepts a single null.
        Set<String> groups = new HashSet<>();
        for (ModelProject project : mProjects) {
            groups.add(project.getShippingGroup());
        }
        return groups.size();
    }
}
