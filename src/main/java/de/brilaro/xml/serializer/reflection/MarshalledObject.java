package de.brilaro.xml.serializer.reflection;

/**
 * This interface is implemented by classes they want to do something before marshalling.
 */
public interface MarshalledObject {
    /**
     * Called before the marshaller reads the object's fields.
     */
    void beforeMarshal();
}
