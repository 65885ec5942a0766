package de.brilaro.android.core.utils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compatibility helpers for views on older android versions.
 */
public class WDYViewCompat {

    /**
     * Starts at 1 because 0 is not a valid view id.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}. This value will not collide with ID values
     * generated at build time by aapt for R.id. <p> compatibility code below API level 17, otherwise
     * uses default mechanism
     * @return a generated ID value
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to
                // the range under that.
                int newValue = result + 1;
                // Example: after 0x00FFFFFF the next id handed out is 1, so ids stay below the
                // range aapt uses.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                // CAS retries if another thread advanced the counter first, so no id is handed out
                // twice.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
