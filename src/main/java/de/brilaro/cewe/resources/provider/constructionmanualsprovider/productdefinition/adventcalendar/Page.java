/*
 * Stores a page's width, height, horizontal and vertical bleed margins and horizontal and vertical
 * safe margins as raw attribute strings. Each getter parses its string into a length Scalar, so
 * the units travel with the text.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.adventcalendar;

import com.brilaro.wdg.Scalar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "page")
public class Page {

	@Attribute
	private String bleedMarginHorizontal;

	@Attribute
	private String bleedMarginVertical;

	@Attribute
	private String height;

	@Attribute
	private String safeMarginHorizontal;

	@Attribute
	private String safeMarginVertical;

	@Attribute
	private String width;

	/**
	 * The string is parsed again on each call rather than when the element is read, so the result
	 * is never kept in the object.
	 */
	public Scalar<Scalar.UnitLength> getWidth() {
		return Scalar.UnitLength.parseLength(width );
	}

	public Scalar<Scalar.UnitLength> getHeight() {
		return Scalar.UnitLength.parseLength(height);
	}

	public Scalar<Scalar.UnitLength> getBleedMarginHorizontal() {
		return Scalar.UnitLength.parseLength(bleedMarginHorizontal);
	}

	public Scalar<Scalar.UnitLength> getBleedMarginVertical() {
		return Scalar.UnitLength.parseLength(bleedMarginVertical);
	}

	public Scalar<Scalar.UnitLength> getSafeMarginHorizontal() {
		return Scalar.UnitLength.parseLength(safeMarginHorizontal);
	}

	public Scalar<Scalar.UnitLength> getSafeMarginVertical() {
		return Scalar.UnitLength.parseLength(safeMarginVertical);
	}
}
