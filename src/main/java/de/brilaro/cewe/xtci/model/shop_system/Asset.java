package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A file of the gift shop: key names its role (e.g. background), value is its address, matrix its placement on the page as [a,b,c,d,e,f].
 */
@Root(name = "asset")
public class Asset implements Serializable {
	@Attribute
	private String key;
	@Attribute
	private String value;
	@Attribute
	private String timestamp;
	@Attribute
	private String matrix;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getMatrix() {
		return matrix;
	}
}
