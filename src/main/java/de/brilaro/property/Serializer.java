/*
 * Declares a strategy that writes the properties of a contract instance into a serial format and
 * reads them back into an instance. Both methods report failure as a Result holding a
 * SerializerErr rather than throwing. The nested SerializerException is a checked exception that
 * implementations can raise internally and then wrap into such an error result.
 */
package de.brilaro.property;

import std.None;
import std.Result;

/**
 * A strategy which serializes a property of the corresponding serialization format class.
 */
interface Serializer<SerialFormat> {

    <T, E extends T> Result<SerialFormat, SerializerErr> writeProperties(Properties.AutoPropertyImplementor autoPropertyImplementor, Class<T> contract, E instance);

    <T, E extends T> Result<None, SerializerErr> readProperties(Properties.AutoPropertyImplementor autoPropertyImplementor, Class<T> contract, E instance, SerialFormat serialFormat);

    /**
     * Thrown by {@link de.brilaro.property.Serializer} implementations.
     */
    public class SerializerException extends Exception {

        public SerializerException() {
        }

        public SerializerException(String message) {
            super(message);
        }

        public SerializerException(String message, Throwable cause) {
            super(message, cause);
        }

        public SerializerException(Throwable cause) {
            super(cause);
        }

        public SerializerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }

    }
}
