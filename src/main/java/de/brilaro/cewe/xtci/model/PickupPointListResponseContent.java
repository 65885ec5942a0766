/*
 * Holds the content element of a pickup point list response: a list of PickupPointLocation
 * entries, each read from a pickuppoint child element.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "content")
public class PickupPointListResponseContent {
	@ElementList(entry = "pickuppoint")
	private List<PickupPointLocation> locations;

	public List<PickupPointLocation> getLocations() {
		return locations;
	}

	public void setLocations(List<PickupPointLocation> locations) {
		this.locations = locations;
	}
}
