/*
 * The content element of a location list response; each location entry is read into a
 * StoreLocation rather than the Location class that orders use.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "content")
public class LocationListResponseContent implements Serializable {
	@ElementList(entry = "location")
	private List<StoreLocation> locations;

	public List<StoreLocation> getLocations() {
		return locations;
	}
}
