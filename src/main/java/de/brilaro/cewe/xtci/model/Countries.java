package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * The countries the key account delivers to; the first is its home country.
 */
@Root(name = "countries")
public class Countries implements Serializable {
	@ElementList(entry = "country")
	private List<Country> countries;

	public List<Country> getCountries() {
		return countries;
	}
}
