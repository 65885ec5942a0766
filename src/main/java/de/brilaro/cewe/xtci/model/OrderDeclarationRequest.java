/*
 * Models an order declaration request for XML serialization. It holds attributes for the title,
 * the payment and duplicate-check flags and photopack, plus nested elements for addresses, fees,
 * taxes, coupons and order positions. The copy constructor, reached through copy(), creates fresh
 * lists for coupon campaigns, transfer models and discount types, and shares every other object
 * with the source. Helpers derive data from the order positions: the total declared upload size, a
 * price check that isValid relies on, and a hash over a subset of fields used for coupon
 * validation. removeHiddenCoupons edits the coupon list in place and replaces it with null once it
 * is empty.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

@Root(name = "orderdeclaration_request")
public class OrderDeclarationRequest extends ClientSessionRequest implements Serializable {

	/**
	 * customer defined title of the order
	 */
	@Attribute(name = "title")
	protected String title;

	/**
	 * uses a payment form on the partner site to pay the order
	 */
	@Attribute(name = "form_based_payment")
	protected Boolean formBasedPayment;

	/**
	 * check for duplicates order
	 */
	@Attribute(name = "check_for_duplicates")
	protected Boolean checkForDuplicates;

	/**
	 * the group the order belongs to
	 */
	@Element(name = "group", order = 5)
	protected Group group;

	/**
	 * the source of the order
	 */
	@Element(name = "input_source", order = 6)
	protected InputSource inputSource;

	/**
	 * method of shipping of order
	 */
	@Element(name = "delivery_type", order = 7)
	protected DeliveryType deliveryType;

	/**
	 * method of payment of order
	 */
	@Element(name = "pay_method", order = 8)
	protected PayMethod payMethod;

	/**
	 * the location where the order is sent to
	 */
	@Element(name = "location", order = 9)
	protected Location location;

	/**
	 * The shipment method and shipment fee parent element
	 */
	@Element(name = "shipment_method", order = 10)
	protected OrderDeclarationShipmentMethod shipmentMethod;

	/**
	 * information about the currency
	 */
	@Element(name = "currency", order = 11)
	protected Currency currency;

	/**
	 * billing address of the order
	 */
	@Element(name = "billing_address", order = 12)
	protected Address billingAddress;

	/**
	 * shipping address of the order
	 */
	@Element(name = "shipping_address", order = 13)
	protected Address shippingAddress;

	/**
	 * Information about the uploaded files
	 */
	@Element(name = "transfer", order = 14)
	protected OrderDeclarationTransfer transfer;

	/**
	 * Information about the pay method fee
	 */
	@Element(name = "paymethod_fee", order = 15)
	protected OrderDeclarationPaymethodFee payMethodFee;

	/**
	 * Information about the shipment fee
	 */
	@Element(name = "shipment_method_fee", order = 16)
	protected OrderDeclarationShipmentFee shipmentMethodFee;

	/**
	 * Information about the sales tax
	 */
	@Element(name = "sales_tax", order = 17)
	protected OrderDeclarationSalesTax salesTax;

	/**
	 * Information about the provincial sales tax
	 */
	@Element(name = "provincial_sales_tax", order = 18)
	protected OrderDeclarationProvincialSalesTax provincialSalesTax;

	/**
	 * Information about the list of positions / articles
	 */
	@ElementList(entry = "orderposition", order = 20)
	protected List<OrderPosition> orderPositions;

	/**
	 * the debit information parent element
	 */
	@Element(name = "debit_info", order = 21)
	protected DebitInfo debitInfo;

	/**
	 * the information about the form based payment
	 */
	@Element(name = "form_based_payment_info", order = 22)
	protected FormBasedPaymentInfo formBasedPaymentInfo;

	/**
	 * the order family the order belongs to
	 */
	@Element(name = "family", order = 2)
	protected OrderDeclarationFamily family;

	/**
	 * enables or disables photopack. 0 = id_disabled, 1 = enabled
	 */
	@Attribute(name = "photopack_enabled")
	private int photopackEnabled = 1;

	/**
	 * The list of transfer models
	 */
	@ElementList(entry = "transfer_model", order = 3)
	private List<InnerElementInt> transferModels;

	/**
	 * The list of discount types
	 */
	@ElementList(entry = "discount_type", order = 4)
	private List<InnerElementString> discountTypes;

	/**
	 * The list of coupon campaigns
	 */
	@ElementList(entry = "coupon_campaign", order = 19)
	protected List<CouponCampaign> couponCampaign;

	/**
	 * Leaves photopackEnabled at its default of 1 and every object field null, so
	 * setOrderPositions must be called before getDeclaredBytesToUpload can be used.
	 */
	public OrderDeclarationRequest() {
	}

	/**
	 * A copy ctor
	 * 
	 * @param xtciRequest
	 *            the request to copy
	 */
	public OrderDeclarationRequest(final OrderDeclarationRequest xtciRequest) {
		// Copies the inherited state through ClientSessionRequest's copy constructor before the
		// fields declared here are copied.
		super(xtciRequest);
		// Nested objects are copied by reference, not cloned, so changing the billing Address of
		// the copy also changes it in the source request.
		this.billingAddress = xtciRequest.billingAddress;
		if (xtciRequest.couponCampaign != null) {
			// A new list is made so that adding or removing campaigns on the copy, for example
			// through removeHiddenCoupons, leaves the source list unchanged; the CouponCampaign
			// objects inside it are still shared.
			this.couponCampaign = new ArrayList<>(xtciRequest.couponCampaign);
		}
		this.currency = xtciRequest.currency;
		this.debitInfo = xtciRequest.debitInfo;
		this.deliveryType = xtciRequest.deliveryType;
		this.formBasedPayment = xtciRequest.formBasedPayment;
		this.formBasedPaymentInfo = xtciRequest.formBasedPaymentInfo;
		this.group = xtciRequest.group;
		this.inputSource = xtciRequest.inputSource;
		this.location = xtciRequest.location;
		// Unlike the other three lists, orderPositions is assigned directly, so both requests
		// refer to one list and changes to it show in both.
		this.orderPositions = xtciRequest.orderPositions;
		this.payMethod = xtciRequest.payMethod;
		this.shippingAddress = xtciRequest.shippingAddress;
		this.title = xtciRequest.title;
		this.transfer = xtciRequest.transfer;
		this.payMethodFee = xtciRequest.payMethodFee;
		this.shipmentMethodFee = xtciRequest.shipmentMethodFee;
		this.shipmentMethod = xtciRequest.shipmentMethod;
		this.checkForDuplicates = xtciRequest.checkForDuplicates;
		this.salesTax = xtciRequest.salesTax;
		this.provincialSalesTax = xtciRequest.provincialSalesTax;
		this.family = xtciRequest.family;
		this.photopackEnabled = xtciRequest.photopackEnabled;
		if (xtciRequest.transferModels != null) {
			// Copies the list only when the source has one; a null list stays null in the copy.
			this.transferModels = new ArrayList<InnerElementInt>(xtciRequest.transferModels);
		}
		if (xtciRequest.discountTypes != null) {
			this.discountTypes = new ArrayList<InnerElementString>(xtciRequest.discountTypes);
		}
	}

	public List<InnerElementInt> getTransferModels() {
		return transferModels;
	}

	public void setTransferModels(final List<InnerElementInt> transferModels) {
		this.transferModels = transferModels;
	}

	public List<InnerElementString> getDiscountTypes() {
		return discountTypes;
	}

	public void setDiscountTypes(final List<InnerElementString> discountTypes) {
		this.discountTypes = discountTypes;
	}

	public List<CouponCampaign> getCouponCampaign() {
		return couponCampaign;
	}

	public void setCouponCampaign(final List<CouponCampaign> couponCampaigns) {
		this.couponCampaign = couponCampaigns;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Returns the boxed flag, which stays null until it is set, so a caller that unboxes it needs
	 * a null check first.
	 */
	public Boolean isFormBasedPayment() {
		return formBasedPayment;
	}

	public void setFormBasedPayment(final Boolean value) {
		this.formBasedPayment = value;
	}

	public OrderDeclarationShipmentMethod getShipmentMethod() {
		return shipmentMethod;
	}

	public void setShipmentMethod(final OrderDeclarationShipmentMethod shipmentMethod) {
		this.shipmentMethod = shipmentMethod;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(final Group group) {
		this.group = group;
	}

	public InputSource getInputSource() {
		return inputSource;
	}

	public void setInputSource(final InputSource inputSource) {
		this.inputSource = inputSource;
	}

	public DeliveryType getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(final DeliveryType deliveryType) {
		this.deliveryType = deliveryType;
	}

	public PayMethod getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(final PayMethod payMethod) {
		this.payMethod = payMethod;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(final Location location) {
		this.location = location;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(final Currency currency) {
		this.currency = currency;
	}

	public OrderDeclarationTransfer getTransfer() {
		return transfer;
	}

	public void setTransfer(final OrderDeclarationTransfer transfer) {
		this.transfer = transfer;
	}

	/**
	 * Returns the stored list itself rather than a copy, so callers that change it also change the
	 * positions used by the size, price and coupon hash helpers.
	 */
	public List<OrderPosition> getOrderPositions() {
		return orderPositions;
	}

	public void setOrderPositions(final List<OrderPosition> orderPositions) {
		this.orderPositions = orderPositions;
	}

	public FormBasedPaymentInfo getFormBasedPaymentInfo() {
		return formBasedPaymentInfo;
	}

	public void setFormBasedPaymentInfo(final FormBasedPaymentInfo formBasedPaymentInfo) {
		this.formBasedPaymentInfo = formBasedPaymentInfo;
	}

	public Address getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(final Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	public Address getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(final Address shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public DebitInfo getDebitInfo() {
		return debitInfo;
	}

	public void setDebitInfo(final DebitInfo debitInfo) {
		this.debitInfo = debitInfo;
	}

	/**
	 * Adds up the file size of every part of every order position and skips parts whose size is
	 * null. For example, one position with parts of 100 and null and a second with a part of 250
	 * gives 350. It needs orderPositions to be non-null, and it needs each position's getParts()
	 * to be non-null.
	 */
	public long getDeclaredBytesToUpload() {
		long size = 0L;
		final Iterator<OrderPosition> orderPositionIter = this.orderPositions.iterator();
		while (orderPositionIter.hasNext()) {
			final OrderPosition pos = orderPositionIter.next();
			final Iterator<OrderPositionPart> partIter = pos.getParts().getParts().iterator();
			while (partIter.hasNext()) {
				final OrderPositionPart p = partIter.next();
				if (p.getFilesize() != null) {
					size += p.getFilesize();
				}
			}
		}
		return size;
	}

	public OrderDeclarationPaymethodFee getPayMethodFee() {
		return payMethodFee;
	}

	public void setPayMethodFee(final OrderDeclarationPaymethodFee payMethodFee) {
		this.payMethodFee = payMethodFee;
	}

	public OrderDeclarationShipmentFee getShipmentMethodFee() {
		return shipmentMethodFee;
	}

	public void setShipmentMethodFee(final OrderDeclarationShipmentFee shipmentMethodFee) {
		this.shipmentMethodFee = shipmentMethodFee;
	}

	/**
	 * Returns null when the attribute was never set, just as isFormBasedPayment does.
	 */
	public Boolean getCheckForDuplicates() {
		return checkForDuplicates;
	}

	public void setCheckForDuplicates(final Boolean checkForDuplicates) {
		this.checkForDuplicates = checkForDuplicates;
	}

	public OrderDeclarationSalesTax getSalesTax() {
		return salesTax;
	}

	public void setSalesTax(final OrderDeclarationSalesTax salesTax) {
		this.salesTax = salesTax;
	}

	public OrderDeclarationProvincialSalesTax getProvincialSalesTax() {
		return provincialSalesTax;
	}

	public void setProvincialSalesTax(final OrderDeclarationProvincialSalesTax provincialSalesTax) {
		this.provincialSalesTax = provincialSalesTax;
	}

	/**
	 * @return enables or disables photopack. 0 = id_disabled, 1 = enabled
	 */
	public int getPhotopackEnabled() {
		return photopackEnabled;
	}

	/**
	 * enables or disables photopack.
	 * 
	 * @param photopackEnabled
	 *            0 = id_disabled, 1 = enabled
	 */
	public void setPhotopackEnabled(final int photopackEnabled) {
		// Accepts any int without a range check; hashCode treats every non-zero value by the same
		// multiplication rule.
		this.photopackEnabled = photopackEnabled;
	}

	/**
	 * @return the order family the order belongs to
	 */
	public OrderDeclarationFamily getFamily() {
		return family;
	}

	/**
	 * @param family
	 *            The order family the order belongs to
	 */
	public void setFamily(final OrderDeclarationFamily family) {
		this.family = family;
	}

	@Override
	public int hashCode() {
		// Builds the hash from this class's own fields by the usual 31 * result + fieldHash
		// scheme; inherited fields play no part.
		final int prime = 31;
		int result = 1;
		// Null fields add 0 at their step, so a request with only the title set gives 31 * 1 +
		// title.hashCode() after this line.
		result = prime * result + (title == null ? 0 : title.hashCode());
		result = prime * result + (formBasedPayment == null ? 0 : formBasedPayment.hashCode());
		result = prime * result + (checkForDuplicates == null ? 0 : checkForDuplicates.hashCode());
		result = prime * result + (group == null ? 0 : group.hashCode());
		result = prime * result + (inputSource == null ? 0 : inputSource.hashCode());
		result = prime * result + (deliveryType == null ? 0 : deliveryType.hashCode());
		result = prime * result + (payMethod == null ? 0 : payMethod.hashCode());
		result = prime * result + (location == null ? 0 : location.hashCode());
		result = prime * result + (shipmentMethod == null ? 0 : shipmentMethod.hashCode());
		result = prime * result + (currency == null ? 0 : currency.hashCode());
		result = prime * result + (billingAddress == null ? 0 : billingAddress.hashCode());
		result = prime * result + (shippingAddress == null ? 0 : shippingAddress.hashCode());
		result = prime * result + (transfer == null ? 0 : transfer.hashCode());
		result = prime * result + (payMethodFee == null ? 0 : payMethodFee.hashCode());
		result = prime * result + (shipmentMethodFee == null ? 0 : shipmentMethodFee.hashCode());
		result = prime * result + (couponCampaign == null ? 0 : couponCampaign.hashCode());
		result = prime * result + (orderPositions == null ? 0 : orderPositions.hashCode());
		result = prime * result + (debitInfo == null ? 0 : debitInfo.hashCode());
		result = prime * result + (formBasedPaymentInfo == null ? 0 : formBasedPaymentInfo.hashCode());
		result = prime * result + (salesTax == null ? 0 : salesTax.hashCode());
		result = prime * result + (provincialSalesTax == null ? 0 : provincialSalesTax.hashCode());
		result = prime * result + (family == null ? 0 : family.hashCode());
		// A photopack value of 0 adds 0, and any other value is multiplied by 8549219; for
		// example, the default of 1 adds 8549219.
		result = prime * result + (photopackEnabled == 0 ? photopackEnabled : photopackEnabled * 8549219);
		// Null transfer models and null discount types add fixed non-zero constants instead of 0.
		result = prime * result + (transferModels == null ? 135672347 : transferModels.hashCode());
		result = prime * result + (discountTypes == null ? 8533839 : discountTypes.hashCode());
		return result;
	}

	/**
	 * Generates a hash code out of some of the fields of this OrderDeclarationRequest object. This is just used for
	 * coupon validation.
	 * @return int
	 */
	public int getHashDataForCouponValidation()	{
		// Unlike hashCode, this covers only the title, group, input source, delivery type, pay
		// method, location, shipment method, currency, the two addresses and the order positions.
		// Changing coupons, fees, taxes, payment info, family or photopack therefore leaves it
		// unchanged.
		int result = 1;

		// Logs the running value at info level after each step, including the field's string form,
		// so that two computations can be compared step by step.
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result);
		// Example: with a null title the first step gives 31 * 1 + 0 = 31.
		result = 31 * result + (title == null ? 0 : title.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + title);
		result = 31 * result + (group == null ? 0 : group.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + group);
		result = 31 * result + (inputSource == null ? 0 : inputSource.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + inputSource);
		result = 31 * result + (deliveryType == null ? 0 : deliveryType.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + deliveryType);
		result = 31 * result + (payMethod == null ? 0 : payMethod.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + payMethod);
		result = 31 * result + (location == null ? 0 : location.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + location);
		result = 31 * result + (shipmentMethod == null ? 0 : shipmentMethod.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + shipmentMethod);
		result = 31 * result + (currency == null ? 0 : currency.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + currency);
		result = 31 * result + (billingAddress == null ? 0 : billingAddress.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + billingAddress);
		result = 31 * result + (shippingAddress == null ? 0 : shippingAddress.hashCode());
		LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result + " " + shippingAddress);
		// Positions add their values in list order, so reordering the same positions changes the
		// result; a null list adds nothing, but each entry must be non-null.
		if(orderPositions != null) {
			for (OrderPosition orderPosition : orderPositions) {
				result = 31 * result + orderPosition.getHashDataForCouponValidation();
				LoggerFactory.getLogger(getClass().getSimpleName()).info("CouponValidation: " + result);
			}
		}

		return result;
	}

	/**
	 * Delegates to the copy constructor, so the copy has its own coupon, transfer model and
	 * discount type lists and shares everything else.
	 */
	@Override
	public OrderDeclarationRequest copy() {
		return new OrderDeclarationRequest(this);
	}

	/**
	 * Removes all campaigns without a code (null or blank). If the resulting list is empty, the list itself gets
	 * removed (null).
	 */
	public void removeHiddenCoupons() {
		// A null list is left as it is.
		if (couponCampaign != null) {
			// Runs from the end so that remove(i) only shifts elements already checked. Example:
			// codes "", " ", "X" give i=2 keep, i=1 remove, i=0 remove, which leaves only the
			// campaign with code "X".
			for (int i = couponCampaign.size() - 1; i >= 0; i--) {
				CouponCampaign couponCampaign1 = couponCampaign.get(i);
				if (couponCampaign1.getCode() == null || couponCampaign1.getCode().trim().isEmpty()) {
					couponCampaign.remove(i);
				}
			}
			// Replaces an emptied list with null, so afterwards getCouponCampaign returns either
			// null or a list that holds at least one coded campaign.
			if (couponCampaign.isEmpty()) {
				couponCampaign = null;
			}
		}
	}

	/**
	 * checks the prices of all order positions
	 *
	 * @return true if every position has a non-negative price
	 */
	public boolean hasValidPrices() {
		// A missing list counts as invalid, while an empty list passes the loop and returns true.
		if (orderPositions == null) {
			return false;
		}
		for (final OrderPosition pos : orderPositions) {
			// A price of 0 is accepted; a null price or one below 0, such as -1, fails the check
			// at once.
			if (pos.getPrice() == null || pos.getPrice() < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validity is decided only by the position prices; no other field is checked here.
	 */
	public boolean isValid() {
		return hasValidPrices();
	}

}
