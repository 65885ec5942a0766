package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The screen orientation of the device.
 */
public final class UtilOrientation {
    private UtilOrientation() {
    }

    public static boolean isDeviceInLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the status bar keeps its place: in portrait, and on large screens (600 dp and wider)
     * in either orientation.
     */
    public static boolean isOrientationFittingForStatusBar(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation != Configuration.ORIENTATION_LANDSCAPE || config.smallestScreenWidthDp >= 600;
    }

    /** The ActivityInfo.SCREEN_ORIENTATION_* of a display rotation (Surface.ROTATION_*). */
    public static int rotationToOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* that keeps the screen as it is now, to hold it with
     * setRequestedOrientation; devices whose natural orientation is landscape are taken into
     * account.
     */
    public static int getCurrentOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        boolean landscape = isDeviceInLandscapeMode(context);
        boolean quarterTurn = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean naturalLandscape = landscape != quarterTurn;
        if (!naturalLandscape) {
            return rotationToOrientation(rotation);
        }
        switch (rotation) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }
}
