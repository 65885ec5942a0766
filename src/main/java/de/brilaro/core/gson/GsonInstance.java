package de.brilaro.core.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A simple factory providing a singleton instance of an always usable gson default instance
 */
public class GsonInstance {
    private static Gson sInstance;

    /**
     * Synchronized so that concurrent first calls build only one instance; every caller shares it.
     */
    public static synchronized Gson get() {

        if (sInstance == null) {
            sInstance = new GsonBuilder().create();
        }

        return sInstance;
    }
}
