package de.brilaro.cewe.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of all addon categories.
 *
 */
public enum AddonCategory {

	/**
	 * Each constant pairs the key used in WDY files with a numeric id that fromId matches exactly;
	 * keys and ids must stay unique, or the lookups return only one of the duplicates.
	 */
	Additional8Pages("additional8Pages", 1),
	PortoPostcard("portoPostcard", 2), //TODO: maybe only for a postcard article!?
	VideoStorage1Year("videoStorage1Year", 3),
	VideoStorage3Years("videoStorage3Years", 4),
	VideoStorage5Years("videoStorage5Years", 5),
	VideoStorage10Years("videoStorage10Years", 6),
	VideoStorage30Years("videoStorage30Years", 7),
	Additional4Pages("additional4Pages", 8),
	Additional2Pages("additional2Pages", 9),
	DesignContent("design", 10),

	// IDs of the wall holders are ((2577 << 16) + addonCatType).
	WallHolderSimple("wallHolderSimple", (2577 << 16) + 1),
	WallHolderBored("wallHolderBored", (2577 << 16) + 2),
	WallHolderEdgeWise("wallHolderEdgewise", (2577 << 16) + 3),
	WallHolderMetalPlate("wallHolderMetalPlate", (2577 << 16) + 4),
	WallHolderAluminium("wallHolderAlu", (2577 << 16) + 5),
	WallHolderSingleRail("wall_holder_single_rail", (2577 << 16) + 6),

	// IDs of the refinements are ((18 << 16) + addonCatType).
	RefinementFoil("refinementFoil", (18 << 16) + 1),
	RefinementEmbossing("refinementEmbossing", (18 << 16) + 2);

	/**
	 * Keyed by the constant's Java name, for example "Additional8Pages", not by the WDY key.
	 */
	private static final Map<String, AddonCategory> stringToEnum = new HashMap<String, AddonCategory>();
	/**
	 * Keyed by the WDY key, for example "additional8Pages". It is filled once, when the class
	 * initializes.
	 */
	private static final Map<String, AddonCategory> stringToWdyName = new HashMap<String, AddonCategory>();
	private final String name;
	private final int id;

	static {
		for (AddonCategory s : values()) {
			stringToEnum.put(s.toString(), s);

			stringToWdyName.put(s.name, s);
		}
	}

	AddonCategory(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Takes the Java constant name, is case-sensitive, and returns null for an unknown name.
	 */
	public static AddonCategory fromString(String name) {
		return stringToEnum.get(name);
	}

	/**
	 * Maps the name from the WDY files to the enum value.
	 *
	 */
	public static AddonCategory fromStringId(String name) {
		return stringToWdyName.get(name);
	}

	/**
	 * Linear scan over all constants. Returns null rather than throwing when no id matches.
	 */
	public static AddonCategory fromId(int id) {
		for (AddonCategory a : values()) {
			if (a.id == id) {
				return a;
			}
		}

		return null;
	}

	public String getStringId() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Utility method to get the addon-pages category for a given number of
	 * addon pages.
	 *
	 * @param step
	 *            the number of pages to add with one addon-step.
	 *
	 */
	public static AddonCategory getAddonPagesForPageStep(int step) {
		// Only the steps 2, 4 and 8 have a category. Any other step, including 0 or a negative
		// one, throws.
		switch (step) {
		case 2:
			return AddonCategory.Additional2Pages;
		case 4:
			return AddonCategory.Additional4Pages;
		case 8:
			return AddonCategory.Additional8Pages;
		}

		throw new RuntimeException("No addon category for additional " + step + " pages");
	}

	/**
	 * Utility method to get the number of pages in a given addon-pages
	 * category.
	 *
	 */
	public static int getNumPagesInAddon(AddonCategory ac) {
		// This is the inverse of getAddonPagesForPageStep. Any non-page category throws, and a
		// null argument fails in the switch.
		switch (ac) {
		case Additional8Pages:
			return 8;
		case Additional4Pages:
			return 4;
		case Additional2Pages:
			return 2;
		default:
			throw new RuntimeException("Not an addon-pages category: " + ac.getName());
		}
	}
	
	/**
	 * Must list the same constants as getWallholders; a new wall holder has to be added to both.
	 */
	public static boolean isWallHolder(AddonCategory ac) {
		switch (ac) {
		case WallHolderAluminium:
		case WallHolderBored:
		case WallHolderEdgeWise:
		case WallHolderMetalPlate:
		case WallHolderSimple:
		case WallHolderSingleRail:
			return true;
		default:
			return false;
		}		
	}
	
	public static AddonCategory[] getWallholders()
	{
	    // A new array is built on every call, so callers may modify it. The order differs from the
	    // declaration order.
	    return new AddonCategory[] {
	        WallHolderSimple,
	        WallHolderAluminium,
	        WallHolderBored,
	        WallHolderEdgeWise,
	        WallHolderMetalPlate,
	        WallHolderSingleRail
	    };
	}

	public static AddonCategory[] getRefinements()
	{
	    return new AddonCategory[] {
	        RefinementFoil,
	        RefinementEmbossing
	    };
	}
}
