package de.brilaro.core.lang;

/**
 * A float passed as a mutable parameter to return a value through the side-effect (see RefInt).
 * Access is not synchronized.
 */
public final class RefFloat {
    private float mValue;

    public RefFloat(float value) {
        mValue = value;
    }

    public void set(float value) {
        mValue = value;
    }

    public float get() {
        return mValue;
    }
}
