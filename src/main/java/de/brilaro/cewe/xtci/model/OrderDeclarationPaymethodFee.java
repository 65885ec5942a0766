package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The payment fee of the calculation, declared with the order so that the server can check it.
 */
@Root(name = "paymethod_fee")
public class OrderDeclarationPaymethodFee implements Serializable {
	@Attribute
	private int id;
	@Attribute
	private Integer price;

	public static OrderDeclarationPaymethodFee create(TransferSummary fee) {
		OrderDeclarationPaymethodFee result = new OrderDeclarationPaymethodFee();
		result.id = fee.getId();
		result.price = fee.getPrice();
		return result;
	}

}
