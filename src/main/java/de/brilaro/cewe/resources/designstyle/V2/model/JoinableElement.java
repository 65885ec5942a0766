/*
 * Lets an element be merged with another of its own type, returning the joined result.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;

public interface JoinableElement<T extends JoinableElement> {
	public T join(T other) throws CustomUnmarshalling.UnmarshallingException;
}
