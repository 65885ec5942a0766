package de.brilaro.cewe.applib.core.utils;

import java.lang.reflect.Method;

/**
 * Reflection checks for optional methods of classes.
 */
public final class UtilReflection {
    private UtilReflection() {
    }

    /** Whether cls has a public method of that name (its own or inherited). */
    public static boolean hasMethodDefined(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
