/*
 * Picks and calls a declared constructor whose parameter types accept the given arguments,
 * matching each argument with Class.isInstance in declaration order. The first fitting constructor
 * from getDeclaredConstructors wins. newInstanceOrNull returns null when none fits.
 */
package de.brilaro.android.core.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UtilReflection {

    public static boolean areInstancesOf(Class<?>[] clazzes, Object... args) {
        if (clazzes.length != args.length) {
            return false;
        }

        for (int i = 0, n = args.length; i < n; i++) {
            // isInstance is false for null and for every primitive class, so a null argument or an
            // int parameter never matches.
            if (!clazzes[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public static <T> Constructor<T> findConstructorOrNull(Class<T> clazz, Object... args) {
        // getDeclaredConstructors returns no fixed order, so with several fitting constructors the
        // choice is not guaranteed.
        for (Constructor con : clazz.getDeclaredConstructors()) {
            if (areInstancesOf(con.getParameterTypes(), args)) {
                return con;
            }
        }
        return null;
    }

    public static <T> T newInstanceOrNull(Class<T> clazz, Object... args) throws IllegalAccessException,
            InvocationTargetException, InstantiationException {
        Constructor<T> con = findConstructorOrNull(clazz, args);
        if (con == null) {
            return null;
        }

        return con.newInstance(args);
    }
}
