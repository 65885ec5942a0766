package de.brilaro.xml.serializer.reflection;

/**
 * This interface is implemented by
 * classes they want to do something
 * after unmarshalling
 */
public interface UnmarshalledObject {
    /**
     * Called once the unmarshaller has filled the object.
     */
    void unmarshalComplete();
}
