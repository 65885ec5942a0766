package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A picture of the gift shop at url, width by height pixels; timestamp tells when it last changed, tile marks the one
 * for the overview.
 */
@Root(name = "image")
public class Image implements Serializable {
	@Attribute
	private String url;
	@Attribute
	private String timestamp;
	@Attribute
	private boolean tile;
	@Attribute
	private int width;
	@Attribute
	private int height;

	public String getUrl() {
		return url;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public boolean isTile() {
		return tile;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
