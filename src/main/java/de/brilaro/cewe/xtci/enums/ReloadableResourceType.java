/*
 * Resource kinds that can be reloaded, keyed by lowercase string ids.
 */
package de.brilaro.cewe.xtci.enums;

public enum ReloadableResourceType {
	Sitemap ("sitemap"),
	Logo ("logo"),
	Vacation ("vacation")
	;

	private final String id;

	private ReloadableResourceType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Checks each constant in turn with exact equals: "logo" gives Logo, while "Logo" or null
	 * gives null. A new constant must also be added here.
	 */
	public static ReloadableResourceType getById(String string) {
		if (Sitemap.id.equals(string)) {
			return Sitemap;
		} else if (Logo.id.equals(string)) {
			return Logo;
		} else if (Vacation.id.equals(string)) {
			return Vacation;
		}
		return null;
	}
}
