/*
 * Wraps the forms element, gathering each form entry into a list of Form objects that the getter
 * returns as held.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "forms")
public class Forms implements Serializable {
	@ElementList(entry = "form")
	private List<Form> forms;

	public List<Form> getForms() {
		return forms;
	}
}
