package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A loyalty programme the key account takes part in.
 */
@Root(name = "loyalty_partner")
public class LoyaltyPartner implements Serializable {
	@Attribute
	private int id;
	@Attribute
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
