package de.brilaro.xml.serializer.reflection;

/**
 * Implemented by classes that read their element themselves instead of by their annotations.
 */
public interface CustomUnmarshalling {

    void unmarshal(org.w3c.dom.Element e) throws UnmarshallingException;

    class UnmarshallingException extends Exception {
        public UnmarshallingException() {
        }

        public UnmarshallingException(String message) {
            super(message);
        }

        public UnmarshallingException(Throwable cause) {
            super(cause);
        }
    }
}
