package de.brilaro.property;

/**
 * A type that properties store as a String: how it is read from and written to its text form.
 */
public interface CustomPrimitive<T> {
    Class<T> getType();

    T parse(String str) throws Exception;

    String write(T value);
}
