/*
 * Maps paper types between the Java constant name, the WDY string and a numeric id. Name lookups
 * return null when nothing matches, while fromId throws. Two hash maps are filled once in the
 * static initializer, and the other lookups scan values() in declaration order.
 */
package de.brilaro.cewe.resources;

import java.util.HashMap;
import java.util.Map;

public enum ArticlePaper {

	BookPrintMatt("print", 1),
	BookPrintGlossy("print_glossy", 2),
	BookPhotopaperMatt("photopaper", 3),
	BookPhotopaperGlossy("photopaper_glossy", 4),
	PrintNormal("normal", 5),
	PrintNormalWithBorder("normal_with_border", 6),
	PrintPremium("premium", 7),
	PrintPremiumWithBorder("premium_with_border", 8),
	PrintHD("hd", 9),
	PrintHDWithBorder("hd_with_border", 10),
	CalendarPhotopaperGlossy("photopaper_glossy_calendar", 11),
	BookPrintPremiumMatt("print_premium_matt", 12),
	
	PPremiumMatt("p_premium_matt", 15),
	PPremiumPerlmut("p_premium_perlmut", 16),
	PPremiumGlossy("p_premium_glossy", 17),
	PrintCreativeNormal("print_creative_normal", 18),
	PrintCreativePremium("print_creative_premium", 19),
	CardNormal("cardNormal", 20),
	CardGlossy("cardGlossy", 21),
	CardPremium("cardPremium", 22),

	PFineArtMatt("p_fineart_matt", 23),
	PSilkRaster("p_silk_raster", 24),
	
	PhotoPaperPremiumMatt("photopaper_premium_matt", 25),
	
	PDigitalMatt("p_matt", 26),
	/**
	 * The lone semicolon ends the constant list, so new constants can be appended above it without
	 * touching this line.
	 */
	;

	private static final Map<String, ArticlePaper> stringToEnum = new HashMap<String, ArticlePaper>();
	private static final Map<String, ArticlePaper> stringToWdyName = new HashMap<String, ArticlePaper>();

	private final String name;
	private final int id;

	static {
		// Runs after every constant exists, so both maps cover all entries. A repeated key would
		// keep the later constant.
		for (ArticlePaper s : values()) {
			stringToEnum.put(s.toString(), s);
			stringToWdyName.put(s.name, s);
		}
	}

	private ArticlePaper(final String name,final int id) {
		this.name = name;
		this.id = id;
	}

	public String getWdyId() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the ArticlePaper which matches the given name (from WDY files) or null if none.
	 */
	public static ArticlePaper fromWdyId(String name) {
		// Same result as fromStringId, obtained by scanning. Returns null for null or unknown
		// names.
		for (ArticlePaper a : values()) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	public static ArticlePaper fromId(int id) {
		// Ids are not contiguous: 13 and 14 are unused, so for example fromId(13) reaches the
		// throw below.
		for (ArticlePaper a : values()) {
			if (a.id == id) {
				return a;
			}
		}
		throw new RuntimeException("Unknown ID " + id + " for ArticlePaper");
	}

	public static ArticlePaper fromString(String name) {
		// Keyed by the Java constant name, for example "PrintHD", not its WDY string "hd".
		return stringToEnum.get(name);
	}

	public static ArticlePaper fromStringId(String name) {
		return stringToWdyName.get(name);
	}
}
