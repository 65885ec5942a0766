/*
 * Product shipping groups with non-contiguous numeric ids, lookups by id and a list of all groups.
 */
package de.brilaro.cewe.xtci.enums;

import de.brilaro.core.collections.Collections;

import java.util.List;

public enum ShippingGroup {
	DIGITALPHOTO	(1),
	POSTER			(3),
	GIFT			(4),
	PHOTOBOOK		(5),
	CALENDAR		(6),
	POSTCARD		(7),
	DECORATION		(10),
	GREETING_CARD	(13),
	PREMIUMPHOTO	(18),
	ON_SITE 		(23),
	MOBILECASES_DD (30),
	;
	
	private final int id;
	
	private ShippingGroup(int id) {
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Unlisted ids such as 2 or 8 give null, while getGroupById(5) gives PHOTOBOOK.
	 */
	public static ShippingGroup getGroupById(int id) {
		for (final ShippingGroup group : ShippingGroup.values()) {
			if (group.id == id) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Alias of getGroupById.
	 */
	public static ShippingGroup fromId(int id) {
		return getGroupById(id);
	}

	/**
	 * Holds every constant, built from values().
	 */
	public static List<ShippingGroup> all() {
		return Collections.asList(values());
	}
	
}
