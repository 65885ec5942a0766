package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Where the production prints the barcode.
 */
@Root(name = "barcode")
public class ProductCompositionBarcode implements Serializable {
	@Attribute
	private String position;

	public String getPosition() {
		return position;
	}
}
