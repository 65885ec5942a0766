/*
 * Maps the display's current rotation to an ActivityInfo screen-orientation constant and answers
 * landscape and status-bar questions from it. getCurrentOrientation first decides whether rotation
 * 0 is portrait on this device by comparing the configuration orientation with the rotation. When
 * rotation 0 is not portrait, it shifts the rotation by a quarter turn. On devices flagged with
 * the inverted-landscape bug, it also swaps landscape and reverse landscape.
 */
package de.brilaro.android.core.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import de.brilaro.android.core.R;
import de.brilaro.android.core.api.Devices;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.UIController;

public class UtilOrientation {

    /**
     * if true, then we swap landscape and reverse landscape, which is necessary on some devices
     */
    private static final boolean mScreenOrientation_SwapLandscape = Devices.Bug.INVERTED_DEVICEORIENTATION_LANDSCAPEMODE.isAffected();



    public static boolean isOrientationFittingForStatusBar(Context c) {
        // Answered from a boolean resource, so it follows the resource qualifiers of the current
        // configuration.
        return !c.getResources().getBoolean(R.bool.statusbar_invisible);
    }

    /**
     * Only a landscape request on a smartphone-sized screen hides the status bar; portrait,
     * unspecified or plain sensor values keep it.
     */
    public static boolean isOrientationFittingForStatusBar(int requestedOrientation) {
        // if its landscape on a smartphone, we do not want to display a status bar

        return !(isRequestedOrientationLandscape(requestedOrientation) && UIProperties.IsScreenSmarphone());
    }

    /**
     * just checks whether the current orientation is a landscape one
     */
    public static boolean isDeviceInLandscapeMode(Context c) {
        return isRequestedOrientationLandscape(UtilOrientation.getCurrentOrientation(c));
    }

    /**
     * The same for the activity of a UI controller.
     */
    public static boolean isDeviceInLandscapeMode(UIController<?> controller) {
        return isDeviceInLandscapeMode(controller.getContext());
    }

    public static boolean isRequestedOrientationLandscape(int requestedOrientation) {
        // Only these four constants count. SENSOR, FULL_SENSOR and UNSPECIFIED return false even
        // when the screen is wide.
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return true;
        }
        return false;
    }

    public static int getCurrentOrientation(Context ctx) {
        WindowManager mgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the rotation defaults to ROTATION_0.
        int rotation = mgr != null ? mgr.getDefaultDisplay().getRotation() : 0;

        int orientation;
        // Example: a device that is naturally landscape reports ORIENTATION_LANDSCAPE at
        // ROTATION_0, so this check fails. ROTATION_0 is then shifted to ROTATION_90 and mapped to
        // SCREEN_ORIENTATION_LANDSCAPE.
        if (checkIfRotation0IsPortrait(ctx, mgr)) {
            orientation = rotationToOrientation(rotation);
        } else {
            orientation = rotationToOrientation(shiftRotation(rotation));
        }
        if (mScreenOrientation_SwapLandscape) {

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return orientation;
    }

    private static boolean checkIfRotation0IsPortrait(Context ctx, WindowManager mgr) {
        int rotation = mgr.getDefaultDisplay().getRotation();
        int orientation = ctx.getResources().getConfiguration().orientation;

        // Portrait at 0 or 180 degrees, or landscape at 90 or 270, means the natural orientation
        // is portrait. A square or undefined configuration gives false.
        if ((orientation == Configuration.ORIENTATION_PORTRAIT &&
                (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            return true;
        }
        return false;
    }

    public static int rotationToOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        // Unknown rotation values fall back to portrait.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Adds one quarter turn, wrapping 270 back to 0.
     */
    private static int shiftRotation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return Surface.ROTATION_90;
            case Surface.ROTATION_90:
                return Surface.ROTATION_180;
            case Surface.ROTATION_180:
                return Surface.ROTATION_270;
            case Surface.ROTATION_270:
                return Surface.ROTATION_0;
        }
        return Surface.ROTATION_0;
    }
}
