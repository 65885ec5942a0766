/*
 * Models one price entry read from the attributes of a price XML element: input source, delivery
 * type, amount, type, level, quantity and two transfer prices. The amount is stored as a nullable
 * Integer. getPrice reads it as an int and turns null into 0. sum adds such amounts over a list.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "price")
public class Price implements Serializable {

	@Attribute(name = "input_source")
	private int inputSource;
	@Attribute(name = "delivery_type")
	private int deliveryType;
	/**
	 * Nullable: getPriceNullable exposes null, while getPrice maps it to 0.
	 */
	@Attribute
	private Integer price;
	@Attribute
	private String type;
	@Attribute
	private int level;
	@Attribute
	private int quantity;
	@Attribute(name = "transfer_base_price")
	private Integer transferBasePrice;
	@Attribute(name = "transfer_unit_price")
	private Integer transferUnitPrice;

	public Price() {

	}

	/**
	 * Copies through the getters; because the amount goes through getPrice, a null amount in other
	 * becomes 0 in the copy.
	 */
	public Price(Price other) {
		this.inputSource = other.getInputSource();
		this.deliveryType = other.getDeliveryType();
		this.price = other.getPrice();
		this.type = other.getType();
		this.level = other.getLevel();
		this.quantity = other.getQuantity();
		this.transferBasePrice = other.getTransferBasePrice();
		this.transferUnitPrice = other.getTransferUnitPrice();
	}

	public Integer getTransferBasePrice() {
		return transferBasePrice;
	}

	public void setTransferBasePrice(Integer transferBasePrice) {
		this.transferBasePrice = transferBasePrice;
	}

	public Integer getTransferUnitPrice() {
		return transferUnitPrice;
	}

	public void setTransferUnitPrice(Integer transferUnitPrice) {
		this.transferUnitPrice = transferUnitPrice;
	}

	public int getInputSource() {
		return inputSource;
	}

	public void setInputSource(int inputSource) {
		this.inputSource = inputSource;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public int getPrice() {
		// Example: a null price yields 0, and a price of 250 yields 250.
		return getPriceNullable() == null ? 0 : getPriceNullable();
	}

	public Integer getPriceNullable() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Adds getPrice of every entry, so null amounts count as 0: amounts 120, null and 80 sum to
	 * 200. An empty list gives 0, and the list itself must not be null.
	 */
	public static int sum(List<Price> list) {
		int result = 0;
		for (Price p : list) {
			result += p.getPrice();
		}
		return result;
	}
}
