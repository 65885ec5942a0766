package de.brilaro.property;

/**
 * Factory which hands out a fixed value as the overridden default.
 */
public final class OverrideDefaultsFactory implements Factory {
    public final Object value;

    public OverrideDefaultsFactory(Object v) {
        value = v;
    }

    @Override
    public final Object createObject() {

        // Every call hands out the same instance, not a copy.
        Object result = value;
        Properties._lambda$overrideDefaults$0(result);
        return result;
    }
}
