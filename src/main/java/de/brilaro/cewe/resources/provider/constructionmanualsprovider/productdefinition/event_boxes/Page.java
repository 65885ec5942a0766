package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * One printed side of an event box, in millimetres: its cut size, the bleed around it and the
 * safe margin inside it.
 */
@Root(name = "page")
public class Page {
	@Attribute
	private float width;
	@Attribute
	private float height;
	@Attribute
	private float bleedMarginHorizontal;
	@Attribute
	private float bleedMarginVertical;
	@Attribute
	private float safeMarginHorizontal;
	@Attribute
	private float safeMarginVertical;

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getBleedMarginHorizontal() {
		return bleedMarginHorizontal;
	}

	public float getBleedMarginVertical() {
		return bleedMarginVertical;
	}

	public float getSafeMarginHorizontal() {
		return safeMarginHorizontal;
	}

	public float getSafeMarginVertical() {
		return safeMarginVertical;
	}
}
