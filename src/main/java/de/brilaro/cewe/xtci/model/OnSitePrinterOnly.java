/*
 * Holds the onsite_printer_only element of a location request: a boolean carried as element text
 * plus an optional wlan_only attribute.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

@Root(name = "onsite_printer_only")
public class OnSitePrinterOnly implements Serializable {

	/**
	 * Element text, not an attribute; as a primitive it defaults to false.
	 */
	@Text
	private boolean printerOnly;

	/**
	 * Boxed, so it can be left null when the attribute is not wanted.
	 */
	@Attribute(name = "wlan_only")
	private Boolean wlanOnly;

	public boolean isPrinterOnly() {
		return printerOnly;
	}

	public void setPrinterOnly(boolean printerOnly) {
		this.printerOnly = printerOnly;
	}

	public Boolean getWlanOnly() {
		return wlanOnly;
	}

	public void setWlanOnly(Boolean wlanOnly) {
		this.wlanOnly = wlanOnly;
	}

}
