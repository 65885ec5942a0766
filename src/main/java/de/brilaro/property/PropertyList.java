package de.brilaro.property;

import java.util.Collection;
import java.util.List;

/**
 * A property which represents a list object.
 */
public interface PropertyList<T> extends Property<List<T>>, Iterable<T>, Collection<T> {
}
