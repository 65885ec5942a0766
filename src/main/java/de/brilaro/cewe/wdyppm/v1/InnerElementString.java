package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

/**
 * An element of the project document whose text is a string, e.g. {@code <planeid>Cover</planeid>};
 * the element name comes from the field or list entry that holds it.
 */
@Root(name = "string")
public class InnerElementString implements Hashable, Cloneable {
	@Text
	private String value;

	public InnerElementString() {
	}

	public InnerElementString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The value of the given element, or null if there is none.
	 */
	public static String getString(InnerElementString element) {
		return element == null ? null : element.value;
	}

	@Override
	public InnerElementString clone() {
		return new InnerElementString(value);
	}

	@Override
	public void hash(HashCalculator calculator) {
		calculator.update(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InnerElementString && java.util.Objects.equals(value, ((InnerElementString) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}
}
