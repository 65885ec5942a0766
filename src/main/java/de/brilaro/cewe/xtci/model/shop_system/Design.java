/*
 * Serializable bean for a design element, read and written as attributes of a "design" element
 * through private fields and plain getters and setters that do no checks.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "design")
public class Design implements Serializable {
	@Attribute
	private String category;
	/**
	 * The explicit names give the snake_case attribute names that differ from these camelCase
	 * field names.
	 */
	@Attribute(name = "design_element_id")
	private int designElementId;
	/**
	 * Unset int fields stay 0, so a count of 0 and a count that was never set look the same.
	 */
	@Attribute(name = "photo_count")
	private int photoCount;
	@Attribute
	private String preload;
	@Attribute(name = "price_class")
	private String priceClass;
	@Attribute(name = "text_count")
	private int textCount;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getDesignElementId() {
		return designElementId;
	}

	public void setDesignElementId(int designElementId) {
		this.designElementId = designElementId;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public String getPreload() {
		return preload;
	}

	public void setPreload(String preload) {
		this.preload = preload;
	}

	public String getPriceClass() {
		return priceClass;
	}

	public void setPriceClass(String priceClass) {
		this.priceClass = priceClass;
	}

	public int getTextCount() {
		return textCount;
	}

	public void setTextCount(int textCount) {
		this.textCount = textCount;
	}

}
