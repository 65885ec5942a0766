/*
 * One node of the gift-shop tree. Its items list holds Item entries, and each of those carries a
 * Category or a Product, so categories nest to any depth. Key, title, subtitle and preload are
 * attribute strings. Assets, images and items are element lists, and their getters return the
 * stored lists themselves. Items is the one settable field, so callers can replace the children
 * after reading.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the gift shop holding further items, with its pictures and files.
 */
@Root(name = "category")
public class Category implements Serializable {
	@Attribute
	private String key;
	@Attribute
	private String title;
	@Attribute
	private String subtitle;
	@Attribute
	private String preload;
	@ElementList(entry = "asset")
	private List<Asset> assets;
	@ElementList(entry = "image")
	private List<Image> images;
	/**
	 * Child entries; a nested Category here opens a further level of the same structure.
	 */
	@ElementList(entry = "item")
	private List<Item> items;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getPreload() {
		return preload;
	}

	public List<Asset> getAssets() {
		return assets;
	}

	public List<Image> getImages() {
		return images;
	}

	public List<Item> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference and does not copy it, so the caller's list becomes this
	 * category's children.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}
}
