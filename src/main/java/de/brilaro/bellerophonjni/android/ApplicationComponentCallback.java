/*
 * Drops the cached fallback chain and the fonts' strong references, then requests garbage
 * collection, on every trim-memory level and on low memory. register also builds the font index on
 * a background thread, so later font lookups find it ready instead of scanning directories
 * themselves.
 */
package de.brilaro.bellerophonjni.android;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import de.brilaro.bellerophonjni.api.FontDatabase;

public class ApplicationComponentCallback implements ComponentCallbacks2 {
    static ApplicationComponentCallback sInstance = new ApplicationComponentCallback();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(int level) {
        AndroidFontIndex.clear();
        FontDatabase.getInstance().purge();
    }

    @Override
    public void onLowMemory() {
        AndroidFontIndex.clear();
        FontDatabase.getInstance().purge();
    }

    public static void register(Application app) {
        app.registerComponentCallbacks(sInstance);
        new Thread(()->AndroidFontIndex.getInstance()).start();
    }
}
