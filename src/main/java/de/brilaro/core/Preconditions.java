/*
 * Static argument checks that throw at once on bad input; the class has no instances.
 */
package de.brilaro.core;

/**
 * Argument checks at the start of a method.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the reference it checked, so a caller can check and assign in one expression.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
