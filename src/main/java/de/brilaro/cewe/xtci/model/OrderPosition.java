/*
 * Carries one order position for XML: attributes map its scalar fields, and parts and properties
 * become child elements in that order. initProperties creates the properties lazily, and
 * addProperty calls it first, so properties can be added to a fresh position.
 * getHashDataForCouponValidation folds the article, the quantity and each part's article and
 * quantity into one int.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One ordered article with its quantity and, below it, the parts (files, add-ons, page data) and
 * properties the production needs. Prices are in the smallest unit of the currency; the server sets
 * price, discount type and level in its calculation. The payload is the app's own order object
 * behind the position and never goes over the wire.
 */
@Root(name = "orderposition")
public class OrderPosition implements Serializable {
	@Attribute
	private Integer pos;
	@Attribute(name = "art_id")
	private Integer artId;
	@Attribute
	private Integer quantity;
	@Attribute
	private Integer price;
	@Attribute(name = "discount_type")
	private String discountType;
	@Attribute(name = "discount_level")
	private Integer discountLevel;
	/**
	 * Primitive, unlike the other numbers here, so it is 0 rather than null when never set.
	 */
	@Attribute(name = "number_of_photos")
	private int numberOfPhotos;
	@Attribute
	private Integer pages;
	@Attribute
	private String title;
	@Attribute
	private String form;
	@Attribute(name = "content_id")
	private String contentId;
	@Attribute(name = "shipping_address")
	private Long shippingAddress;
	@Attribute
	private Boolean archive;
	@Attribute
	private Boolean optimize;
	@Attribute(name = "lab_montage")
	private Boolean labMontage;
	@Attribute(name = "units_per_mm")
	private Integer unitsPerMM;
	@Attribute(name = "bleed_difference")
	private Integer bleedDifference;
	/**
	 * The order values place parts before properties among the child elements.
	 */
	@Element(order = 1)
	private OrderPositionParts parts;
	@Element(order = 2)
	private OrderPositionProperties properties;

	/**
	 * Being transient, it is dropped when the position is Java-serialized and is null after
	 * deserialization.
	 */
	private transient Object wdyOrderPayload;

	/**
	 * Creates the property list if there is none yet.
	 */
	public void initProperties() {
		// The second check covers a properties object that exists but has no list yet.
		if (properties == null) {
			properties = new OrderPositionProperties();
		}
		if (properties.getProperties() == null) {
			properties.setProperties(new ArrayList<OrderPositionProperty>());
		}
	}

	/**
	 * Works on a position with no properties yet, because initProperties runs first; duplicates
	 * are not checked.
	 */
	public void addProperty(OrderPositionProperty property) {
		initProperties();
		properties.getProperties().add(property);
	}

	/**
	 * Hash of what a coupon check depends on: article, quantity and the articles and quantities of
	 * the parts.
	 */
	public int getHashDataForCouponValidation() {
		// Objects.hash with Integer values gives 31*(31+artId)+quantity, and null counts as 0;
		// e.g. article 10, quantity 2 gives 31*41+2 = 1273.
		int result = Objects.hash(artId, quantity);
		// A position without parts hashes only article and quantity.
		if (parts != null && parts.getParts() != null) {
			for (OrderPositionPart part : parts.getParts()) {
				// Each part multiplies the result by 31 and adds its own hash, so part order
				// matters; e.g. 1273 plus a part with article 5, quantity 1 (hash 1117) gives
				// 31*1273+1117 = 40580. Many parts overflow and wrap silently.
				result = 31 * result + Objects.hash(part.getArtId(), part.getQuantity());
			}
		}
		return result;
	}

	public Integer getPos() {
		return pos;
	}

	/**
	 * Takes an int and boxes it; getPos returns null until this runs.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	public Integer getArtId() {
		return artId;
	}

	public void setArtId(int artId) {
		this.artId = artId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public void setDiscountLevel(Integer discountLevel) {
		this.discountLevel = discountLevel;
	}

	public int getNumberOfPhotos() {
		return numberOfPhotos;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public Long getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(Long shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	/**
	 * The Boolean fields stay null until their setters run; the setters take primitives, so they
	 * cannot clear a value back to null.
	 */
	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public void setOptimize(boolean optimize) {
		this.optimize = optimize;
	}

	public void setLabMontage(boolean labMontage) {
		this.labMontage = labMontage;
	}

	public void setUnitsPerMM(int unitsPerMM) {
		this.unitsPerMM = unitsPerMM;
	}

	public void setBleedDifference(int bleedDifference) {
		this.bleedDifference = bleedDifference;
	}

	public OrderPositionParts getParts() {
		return parts;
	}

	public void setParts(OrderPositionParts parts) {
		this.parts = parts;
	}

	public OrderPositionProperties getProperties() {
		return properties;
	}

	/**
	 * Returns whatever object was stored; no other code in this class reads it.
	 */
	public Object getWdyOrderPayload() {
		return wdyOrderPayload;
	}

	public void setWdyOrderPayload(Object wdyOrderPayload) {
		this.wdyOrderPayload = wdyOrderPayload;
	}
}
