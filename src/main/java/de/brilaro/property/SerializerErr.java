package de.brilaro.property;

import std.Err;

/**
 * Error value carried inside Result by serializers; the enum below classifies the failure, while
 * message and cause are optional.
 */
public class SerializerErr extends Err<SerializerErr.SerializerErrType> {
    public SerializerErr(SerializerErrType errorData, String message) {
        super(errorData, message);
    }

    public SerializerErr(SerializerErrType errorData) {
        super(errorData);
    }

    public SerializerErr(SerializerErrType errorData, Throwable e) {
        super(errorData, e);
    }

    public SerializerErr(SerializerErrType errorData, String message, Throwable cause) {
        super(errorData, message, cause);
    }

    /**
     * Chains another Err as cause, so a serializer failure can wrap an error from a nested read or
     * write.
     */
    public SerializerErr(SerializerErrType errorData, Err<?> cause) {
        super(errorData, cause);
    }

    public SerializerErr(SerializerErrType errorData, String message, Err<?> cause) {
        super(errorData, message, cause);
    }

    /**
     * Kinds of serializer failure; readProperties and writeProperties choose one per caught
     * exception type.
     */
    public static enum SerializerErrType {
        /**
         * Indicates, that the serialization framework does not support the given format, i.e. string based
         * JSON is partially implemented and byte based format is not implemented yet.
         */
        UnsupportedFormat,

        /**
         * Its what it says, something did not work but its clear, that its our fault, because we do not support
         * something very important.
         */
        IncompleteSupport,

        /**
         * Something may have gone wrong by using reflection and auto implementing interfaces of the serialization
         */
        AutoImplementationErr,
        
        /**
         * denotes that something has gone wrong, no matter what.
         */
        Unkown
    }
}
