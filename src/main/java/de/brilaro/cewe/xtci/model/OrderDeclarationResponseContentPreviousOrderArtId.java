package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * An article ordered before in an order that this declaration repeats.
 */
@Root(name = "previous_order_art_id")
public class OrderDeclarationResponseContentPreviousOrderArtId implements Serializable {
	@Attribute
	private int id;

	public int getId() {
		return id;
	}
}
