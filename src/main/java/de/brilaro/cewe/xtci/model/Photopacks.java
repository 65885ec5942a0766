/*
 * Holds the photopack list of a photopacks XML element and offers a deep clone of it.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "photopacks")
public class Photopacks {

	@ElementList(entry = "photopack")
	private List<Photopack> photopacks;

	public List<Photopack> getPhotopacks() {
		return photopacks;
	}

	@Override
	public Photopacks clone() {
		Photopacks clone = new Photopacks();
		// The list must be non-null here, since its size sets the capacity of the new ArrayList;
		// each entry is cloned, so the copy shares no Photopack objects with the original.
		clone.photopacks = new ArrayList<Photopack>(this.photopacks.size());
		for (Photopack photopack : this.photopacks) {
			clone.photopacks.add(photopack.clone());
		}
		return clone;
	}
}
