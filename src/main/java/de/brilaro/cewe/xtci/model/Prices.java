/*
 * Keeps the price entries of a prices element and looks one up by input source and delivery type,
 * optionally narrowed by type and by quantity tier. Every lookup scans the list in order. Lookups
 * without a quantity return the first match. Lookups with a quantity return the match whose
 * quantity is the largest not above the requested one. Each lookup returns null when nothing
 * matches.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name = "prices")
public class Prices implements Serializable {

	/**
	 * Starts as an empty list, so lookups on a fresh instance return null; setPrices may replace
	 * it.
	 */
	@ElementList(entry = "price")
	private List<Price> prices = new ArrayList<Price>();

	public List<Price> getPrices() {
		return prices;
	}

	public void setPrices(List<Price> prices) {
		this.prices = prices;
	}

	public Price getPrice(int inputSource, int deliveryType) {
		int len = prices.size();
		for (int i = 0; i < len; i++) {
			Price p = prices.get(i);
			if (p.getDeliveryType() == deliveryType && p.getInputSource() == inputSource) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Picks the tier with the largest quantity at or below the requested one: with tiers 1, 10 and
	 * 50, quantity 25 gives the tier for 10, and quantity 0 gives null. When two entries have
	 * equal quantities, the strict < keeps the earlier one.
	 */
	public Price getPrice(int inputSource, int deliveryType, int quantity) {
		int len = prices.size();
		Price maxQuantityPrice = null;
		for (int i = 0; i < len; i++) {
			Price p = prices.get(i);
			if (p.getDeliveryType() == deliveryType && p.getInputSource() == inputSource && p.getQuantity() <= quantity) {
				if (maxQuantityPrice == null || maxQuantityPrice.getQuantity() < p.getQuantity()) {
					maxQuantityPrice = p;
				}
			}
		}
		return maxQuantityPrice;
	}

	public Price getPrice(int inputSource, int deliveryType, int quantity, String type) {
		int len = prices.size();
		Price maxQuantityPrice = null;
		for (int i = 0; i < len; i++) {
			Price p = prices.get(i);
			// A null type argument never matches, since only non-null entry types are compared
			// with equals.
			if (p.getDeliveryType() == deliveryType && p.getInputSource() == inputSource && p.getQuantity() <= quantity && p.getType() != null
					&& p.getType().equals(type)) {
				if (maxQuantityPrice == null || maxQuantityPrice.getQuantity() < p.getQuantity()) {
					maxQuantityPrice = p;
				}
			}
		}
		return maxQuantityPrice;
	}

	public Price getPrice(int inputSource, int deliveryType, String type) {
		int len = prices.size();
		for (int i = 0; i < len; i++) {
			Price p = prices.get(i);
			if (p.getDeliveryType() == deliveryType && p.getInputSource() == inputSource && p.getType() != null && p.getType().equals(type)) {
				return p;
			}
		}
		return null;
	}
}
