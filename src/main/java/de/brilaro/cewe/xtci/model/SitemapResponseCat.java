/*
 * A site map category as a name and a url, both held as attribute strings and read through plain
 * getters, with no setters.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A category of the web shop's site map.
 */
@Root(name = "cat")
public class SitemapResponseCat implements Serializable {
	@Attribute
	private String name;
	@Attribute
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
