package de.brilaro.jkvc;

/**
 * A named value of an Entry.
 */
public abstract class Field {
	private final String name;

	protected Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract Type getType();

	/** The value as an object (boxed for the primitive types). */
	public abstract Object getGenericValue();
}
