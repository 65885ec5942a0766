package de.brilaro.sohandler;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the app's native libraries by file name (with or without "lib" and ".so") and holds the
 * application context that native code asks for.
 */
public class SoContext {
    private static final SoContext sInstance = new SoContext();
    private static final Set<String> sLoaded = new HashSet<>();

    private Context mContext;

    private SoContext() {
    }

    public static SoContext getInstance() {
        return sInstance;
    }

    public static void initialize(Context context) {
        sInstance.mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Loads the library once; a second call with the same library does nothing.
     */
    public static void loadJNI(String fileName) {
        String name = fileName;
        if (name.startsWith("lib")) {
            name = name.substring(3);
        }
        if (name.endsWith(".so")) {
            name = name.substring(0, name.length() - 3);
        }
        synchronized (sLoaded) {
            if (sLoaded.add(name)) {
                System.loadLibrary(name);
            }
        }
    }
}
