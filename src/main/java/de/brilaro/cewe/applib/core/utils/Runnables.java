/*
 * Runs a callback only when one is given; a null callback is skipped.
 */
package de.brilaro.cewe.applib.core.utils;

/**
 * Helpers for optional callbacks.
 */
public final class Runnables {
    private Runnables() {
    }

    public static void runIfNotNull(Runnable r) {
        if (r != null) {
            r.run();
        }
    }
}
