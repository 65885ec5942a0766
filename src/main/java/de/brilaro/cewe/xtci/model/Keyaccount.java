/*
 * Holds one key account as read from or written to a keyaccount XML element through the reflection
 * serializer annotations: each scalar field maps to an attribute and the groups field to a nested
 * element. Each of three logos (landscape, square, menubar) pairs a URL attribute with a
 * last-changed timestamp, and all three timestamps use one date pattern. The get/set pairs do no
 * validation. Any String, Date or groups value may therefore be null, while id and preselected are
 * primitives that default to 0 and false when not set.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.Date;

@Root(name = "keyaccount")
public class Keyaccount implements Serializable {

	/**
	 * Plain int codes for the two logo shapes; the square code is 0, which is also the value of an
	 * unset int field.
	 */
	public static final int LOGOTYPE_SQUARE = 0;
	public static final int LOGOTYPE_LANDSCAPE = 1;

	/**
	 * Unlike most attributes here, no name is given, so the attribute name comes from whatever
	 * default the serializer applies to an unnamed field.
	 */
	@Attribute
	private int id;

	@Attribute(name = "ad_description")
	private String adDescription;

	@Attribute(name = "short_name")
	private String shortName;

	@Attribute(name = "landscape_logo_url")
	private String landscapeLogoURL;

	/**
	 * The pattern has no time zone and no fraction of a second, so any such parts in the XML value
	 * fall outside it; the square and menubar timestamps below repeat the same pattern and should
	 * be kept in step with it.
	 */
	@Attribute(name = "landscape_logo_url_last_changed", datePattern = "yyyy-MM-dd'T'HH:mm:ss")
	private Date landscapeLogoUrlLastChanged;

	@Attribute(name = "square_logo_url")
	private String squareLogoURL;

	@Attribute(name = "square_logo_url_last_changed", datePattern = "yyyy-MM-dd'T'HH:mm:ss")
	private Date squareLogoUrlLastChanged;

	@Attribute(name = "menubar_logo_url")
	private String menubarLogoUrl;

	@Attribute(name = "menubar_logo_url_last_changed", datePattern = "yyyy-MM-dd'T'HH:mm:ss")
	private Date menubarLogoUrlLastChanged;

	/**
	 * Primitive, so a missing attribute leaves false rather than null; boolNumber is set here as
	 * on other boolean attributes in this model.
	 */
	@Attribute(boolNumber = true)
	private boolean preselected;

	/**
	 * Nested element, not an attribute; the getter hands back the stored object itself.
	 */
	@Element
	private KAGroups groups;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAdDescription() {
		return adDescription;
	}

	public void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public KAGroups getGroups() {
		return groups;
	}

	public void setGroups(KAGroups groups) {
		this.groups = groups;
	}

	public boolean isPreselected() {
		return preselected;
	}

	public void setPreselected(boolean preselected) {
		this.preselected = preselected;
	}

	public String getLandscapeLogoURL() {
		return landscapeLogoURL;
	}

	public void setLandscapeLogoURL(String landscapeLogoURL) {
		this.landscapeLogoURL = landscapeLogoURL;
	}

	public Date getLandscapeLogoUrlLastChanged() {
		return landscapeLogoUrlLastChanged;
	}

	public void setLandscapeLogoUrlLastChanged(Date landscapeLogoUrlLastChanged) {
		this.landscapeLogoUrlLastChanged = landscapeLogoUrlLastChanged;
	}

	public String getSquareLogoURL() {
		return squareLogoURL;
	}

	public void setSquareLogoURL(String squareLogoURL) {
		this.squareLogoURL = squareLogoURL;
	}

	public Date getSquareLogoUrlLastChanged() {
		return squareLogoUrlLastChanged;
	}

	public void setSquareLogoUrlLastChanged(Date squareLogoUrlLastChanged) {
		this.squareLogoUrlLastChanged = squareLogoUrlLastChanged;
	}

	public String getMenubarLogoUrl() {
		return menubarLogoUrl;
	}

	public void setMenubarLogoUrl(String menubarLogoUrl) {
		this.menubarLogoUrl = menubarLogoUrl;
	}

	public Date getMenubarLogoUrlLastChanged() {
		return menubarLogoUrlLastChanged;
	}

	public void setMenubarLogoUrlLastChanged(Date menubarLogoUrlLastChanged) {
		this.menubarLogoUrlLastChanged = menubarLogoUrlLastChanged;
	}

}
