package de.brilaro.property;

/**
 * The initial value null.
 */
public enum NullFactory implements Factory {
    INSTANCE;

    @Override
    public Object createObject() {
        return null;
    }
}
