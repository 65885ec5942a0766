/*
 * Wraps the credit_cards element, gathering each credit_card entry into a list of CreditCard
 * objects that the getter returns without copying.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "credit_cards")
public class CreditCards implements Serializable {
	@ElementList(entry = "credit_card")
	private List<CreditCard> creditCards;

	public List<CreditCard> getCreditCards() {
		return creditCards;
	}
}
