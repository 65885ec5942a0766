/*
 * Stateless variant of the order family calculation request. It extends ClientRequest, declares
 * every order detail itself, and is filled either through setters or by copying from an
 * OrderFamilyCalculationRequest. Child elements carry order values from 8 to 23, which fix their
 * position relative to one another. shipping_times_enabled, form_based_payment and title are
 * attributes. This class and OrderFamilyCalculationRequest use the same root name,
 * orderfamilycalculation_request.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "orderfamilycalculation_request")
public class OrderFamilyCalculationStatelessRequest extends ClientRequest implements Serializable {

    /**
     * Starts at 1, as in OrderFamilyCalculationRequest, and the copying constructor overwrites it
     * with the source's value.
     */
    @Attribute(name = "shipping_times_enabled")
    private int shippingTimesEnabled = 1;
    /**
     * The order values do not follow field order. They run as follows: transferModels 8,
     * discountTypes 9, group 10, inputSource 11, deliveryType 12, payMethod 13, location 14,
     * shipmentMethod 15, currency 16, billingAddress 17, shippingAddress 18, transfer 19,
     * couponCampaign 20, orderPositions 21, debitInfo 22, formBasedPaymentInfo 23.
     */
    @Element(name = "currency", order = 16)
    private Currency currency;
    /**
     * billingAddress and shippingAddress are the only fields the copying constructor leaves unset,
     * so they stay null until their setters are called.
     */
    @Element(name = "billing_address", order = 17)
    private Address billingAddress;
    @Element(name = "shipping_address", order = 18)
    private Address shippingAddress;
    @Element(name = "debit_info", order = 22)
    private DebitInfo debitInfo;
    /**
     * Boxed Boolean, so null is possible and distinct from false. isFormBasedPayment and
     * getFormBasedPayment both return this same field.
     */
    @Attribute(name = "form_based_payment")
    private Boolean formBasedPayment;
    @Element(name = "form_based_payment_info", order = 23)
    private FormBasedPaymentInfo formBasedPaymentInfo;
    @Element(name = "transfer", order = 19)
    private OrderDeclarationTransfer transfer;
    @ElementList(entry = "orderposition", order = 21)
    private List<OrderPosition> orderPositions;
    @Element(name = "group", order = 10)
    private Group group;
    @Element(name = "delivery_type", order = 12)
    private DeliveryType deliveryType;
    @Element(name = "pay_method", order = 13)
    private PayMethod payMethod;
    @Element(name = "location", order = 14)
    private Location location;
    @Attribute(name = "title")
    private String title;
    @ElementList(entry = "coupon_campaign", order = 20)
    private List<CouponCampaign> couponCampaign;
    /**
     * transferModels and discountTypes hold wrapped ints and strings, written as one
     * transfer_model or discount_type entry per item.
     */
    @ElementList(entry = "transfer_model", order = 8)
    private List<InnerElementInt> transferModels;
    @ElementList(entry = "discount_type", order = 9)
    private List<InnerElementString> discountTypes;
    @Element(name = "input_source", order = 11)
    private InputSource inputSource;
    /**
     * Protected rather than private, so subclasses and classes in this package can reach it
     * without the accessor.
     */
    @Element(name = "shipment_method", order = 15)
    protected OrderDeclarationShipmentMethod shipmentMethod;

    public OrderFamilyCalculationStatelessRequest() {
    }

    /**
     * Takes seventeen values from request by calling its getters and assigning the results. The
     * source's fullCheck has no counterpart here and is dropped. The ClientRequest part comes from
     * its no-argument constructor, not from request. request must not be null, or the first getter
     * call throws.
     */
    public OrderFamilyCalculationStatelessRequest(OrderFamilyCalculationRequest request) {
        this.couponCampaign = request.getCouponCampaign();
        this.currency = request.getCurrency();
        this.debitInfo = request.getDebitInfo();
        this.deliveryType = request.getDeliveryType();
        this.formBasedPayment = request.isFormBasedPayment();
        this.formBasedPaymentInfo = request.getFormBasedPaymentInfo();
        this.group = request.getGroup();
        this.inputSource = request.getInputSource();
        this.location = request.getLocation();
        this.orderPositions = request.getOrderPositions();
        this.payMethod = request.getPayMethod();
        this.title = request.getTitle();
        this.transfer = request.getTransfer();
        this.transferModels = request.getTransferModels();
        this.discountTypes = request.getDiscountTypes();
        // Replaces the default of 1 with whatever the source request holds.
        shippingTimesEnabled = request.getShippingTimesEnabled();
        shipmentMethod = request.getShipmentMethod();
    }

    public OrderDeclarationShipmentMethod getShipmentMethod() {
        return shipmentMethod;
    }

    public void setShipmentMethod(OrderDeclarationShipmentMethod shipmentMethod) {
        this.shipmentMethod = shipmentMethod;
    }

    public List<CouponCampaign> getCouponCampaign() {
        return couponCampaign;
    }

    public void setCouponCampaign(List<CouponCampaign> couponCampaign) {
        this.couponCampaign = couponCampaign;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same field as getFormBasedPayment, which may be null.
     */
    public Boolean isFormBasedPayment() {
        return formBasedPayment;
    }

    public void setFormBasedPayment(Boolean formBasedPayment) {
        this.formBasedPayment = formBasedPayment;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public InputSource getInputSource() {
        return inputSource;
    }

    public void setInputSource(InputSource inputSource) {
        this.inputSource = inputSource;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public PayMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public OrderDeclarationTransfer getTransfer() {
        return transfer;
    }

    public void setTransfer(OrderDeclarationTransfer transfer) {
        this.transfer = transfer;
    }

    public List<OrderPosition> getOrderPositions() {
        return orderPositions;
    }

    public void setOrderPositions(List<OrderPosition> orderPositions) {
        this.orderPositions = orderPositions;
    }

    public FormBasedPaymentInfo getFormBasedPaymentInfo() {
        return formBasedPaymentInfo;
    }

    public void setFormBasedPaymentInfo(FormBasedPaymentInfo formBasedPaymentInfo) {
        this.formBasedPaymentInfo = formBasedPaymentInfo;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public DebitInfo getDebitInfo() {
        return debitInfo;
    }

    public void setDebitInfo(DebitInfo debitInfo) {
        this.debitInfo = debitInfo;
    }

    public List<InnerElementInt> getTransferModels() {
        return transferModels;
    }

    public void setTransferModels(List<InnerElementInt> transferModels) {
        this.transferModels = transferModels;
    }

    public List<InnerElementString> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<InnerElementString> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public Boolean getFormBasedPayment() {
        return formBasedPayment;
    }

    public int getShippingTimesEnabled() {
        return shippingTimesEnabled;
    }

    public void setShippingTimesEnabled(int shippingTimesEnabled) {
        this.shippingTimesEnabled = shippingTimesEnabled;
    }
}
