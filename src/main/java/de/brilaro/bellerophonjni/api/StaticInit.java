package de.brilaro.bellerophonjni.api;

import java.lang.reflect.Method;

public class StaticInit {
    static {
        try {
            Class<?> loader = Class.forName("de.brilaro.bellerophonjni.android.loader");
            Method load = loader.getDeclaredMethod("load");
            load.invoke(loader);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }

    }

    public static void load() {
        // nothing to do (just trigger the load, which implicitly happens from the static block above)
    }

}
