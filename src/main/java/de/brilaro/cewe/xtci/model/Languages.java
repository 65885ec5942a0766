/*
 * Wraps the languages element, collecting each language entry into a list of Language objects that
 * the getter returns directly.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "languages")
public class Languages implements Serializable {
	@ElementList(entry = "language")
	private List<Language> languages;

	public List<Language> getLanguages() {
		return languages;
	}
}
