/*
 * Wraps the currencies element, gathering each currency entry into a list of Currency objects that
 * the getter returns without copying.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "currencies")
public class Currencies implements Serializable {
	@ElementList(entry = "currency")
	private List<Currency> currencies;

	public List<Currency> getCurrencies() {
		return currencies;
	}
}
