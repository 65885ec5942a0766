package com.brilaro.wdg.bitmap;

/**
 * A bitmap that is loaded in the background.
 */
public final class AsyncBitmap {

    private AsyncBitmap() {
    }

    /**
     * Told when a load starts and when its bitmap is given up.
     */
    public interface BitmapResultLifecycleCallback {
        void onLoadStart();

        void onDestroy();
    }
}
