/*
 * Stand-in for the ink engine's logger (the engine is not available here): writes to android.util.Log.
 */
package com.renreria.ink.utils;

import android.util.Log;

public class Logger {
    private final String tag;
    private final boolean enabled;

    public Logger(Class<?> owner) {
        this(owner, true);
    }

    public Logger(Class<?> owner, boolean enabled) {
        this.tag = owner.getSimpleName();
        this.enabled = enabled;
    }

    public void i(String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public void d(String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
