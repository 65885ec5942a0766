package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A payment by online transfer; the id is that of enums.OnlineTransferMethod.
 */
@Root(name = "online_transfer_method")
public class OnlineTransferMethod implements Serializable {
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
