package com.renreria.ink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the ink engine's native library (not available here): nothing is loaded.
 */
@Implements(className = "com.renreria.ink.WILLLoader", isInAndroidSdk = false)
public class ShadowWILLLoader {
    @Implementation
    protected static void loadLibrary() {
    }
}
