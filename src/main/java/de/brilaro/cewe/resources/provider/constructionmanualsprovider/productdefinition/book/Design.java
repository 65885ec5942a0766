/*
 * Maps a design XML element that holds a single assistent child.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "design")
public class Design {
	@Element(name = "assistent") private Assistent assistent;

	public Assistent getAssistent() {
		return assistent;
	}

	/**
	 * Equality and hash use only assistent; since Assistent keeps Object's equals, two designs are
	 * equal only when neither has one or both share the same Assistent instance.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A missing assistent hashes as 0, which gives a result of 31.
		result = prime * result + ((assistent == null) ? 0 : assistent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Design other = (Design) obj;
		if (assistent == null) {
			if (other.assistent != null)
				return false;
		} else if (!assistent.equals(other.assistent))
			return false;
		return true;
	}
}
