/*
 * Binds an advent calendar "definition" element: article id, type id and version as attributes,
 * plus a nested production element with print density and page geometry.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.adventcalendar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "definition")
public class ConstructionManualAdventCalendar {
	@Attribute
	private int articleId;
	/**
	 * This Production is the adventcalendar package's own class, so its print density is a Scalar.
	 */
	@Element
	private Production production;
	@Attribute
	private String typeId;
	@Attribute
	private int version;

	public String getTypeId() {
		return typeId;
	}

	public int getArticleId() {
		return articleId;
	}

	public int getVersion() {
		return version;
	}

	public Production getProduction() {
		return production;
	}
}
