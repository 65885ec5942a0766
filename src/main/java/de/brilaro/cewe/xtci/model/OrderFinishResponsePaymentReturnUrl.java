package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Where a payment page sends the user back to, per outcome.
 */
@Root(name = "return_url")
public class OrderFinishResponsePaymentReturnUrl implements Serializable {
	@Attribute
	private String type;
	@Attribute
	private String url;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
