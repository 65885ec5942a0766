package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Where the production prints the barcode: left and top edge, width and height, in millimetres.
 */
@Root(name = "barcode")
public class ProductCompositionBarcode implements Serializable {
	@Attribute
	private float left;
	@Attribute
	private float top;
	@Attribute
	private float width;
	@Attribute
	private float height;

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
