/*
 * Maps book cover types between the Java constant name, the WDY string and a numeric id from 1 to
 * 3. Two static maps are filled once at class initialisation, and the other lookups scan or
 * switch.
 */
package de.brilaro.cewe.resources;

import java.util.HashMap;
import java.util.Map;

public enum ArticleCover {

	Hard("hard", 1),
	Soft("soft", 2),
	Booklet("booklet", 3);

	private static final Map<String, ArticleCover> stringToEnum = new HashMap<String, ArticleCover>();
	private static final Map<String, ArticleCover> stringToWdyName = new HashMap<String, ArticleCover>();

	private final String name;
	private final int id;

	static {
		for (ArticleCover cover : values()) {
			stringToEnum.put(cover.toString(), cover);
			stringToWdyName.put(cover.name, cover);
		}
	}

	ArticleCover(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the ArticleCover which matches the given name (from WDY files) or null if none.
	 * 
	 */
	public static ArticleCover fromWdyId(String name) {
		// Gives the same result as fromStringId but by a linear scan. A null name returns null,
		// since equals is called on the non-null field.
		for (ArticleCover cover : values()) {
			if (cover.name.equals(name)) {
				return cover;
			}
		}
		return null;
	}

	public static ArticleCover fromId(int id) {
		// Unlike the name lookups, an unknown id such as 0 throws rather than returning null.
		switch (id) {
		case 1:
			return ArticleCover.Hard;
		case 2:
			return ArticleCover.Soft;
		case 3:
			return ArticleCover.Booklet;
		default:
			throw new RuntimeException("unkown " + id);
		}
	}

	public static ArticleCover fromString(String name) {
		return stringToEnum.get(name);
	}

	public static ArticleCover fromStringId(String name) {
		return stringToWdyName.get(name);
	}
}
