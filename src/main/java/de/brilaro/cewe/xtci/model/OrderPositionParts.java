/*
 * Holds the order position's parts under the annotated root "parts", one "part" entry each;
 * getParts returns the held list itself, so edits through it change this object.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "parts")
public class OrderPositionParts implements Serializable {
	@ElementList(entry = "part")
	private List<OrderPositionPart> parts;

	public List<OrderPositionPart> getParts() {
		return parts;
	}

	public void setParts(List<OrderPositionPart> parts) {
		this.parts = parts;
	}
}
