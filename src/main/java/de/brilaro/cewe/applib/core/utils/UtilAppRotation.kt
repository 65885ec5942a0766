package de.brilaro.cewe.applib.core.utils

import android.app.Activity
import android.content.Context

import de.brilaro.android.core.utils.UtilOrientation
import de.brilaro.android.core.utils.UtilsAndroid

/**
 * Util to lock devices from rotating when you know that the position of the device cannot change according to the
 * current situation in the app
 */
object UtilAppRotation {

    /**
     * Temporary locks the device to its current orientation.
     * @param context
     *
     * @return the previous requested orientation of the activity bound to the context,
     *         or null if the context has no activity
     */
    @JvmStatic
    fun lockOrientation(context: Context): Int? {
        // Returns null and changes nothing when the context has no activity.
        return UtilsAndroid.contextToActivity(context)?.let { activity ->
            val previous = activity.requestedOrientation
            // The previous value is kept so that resetOrientation can restore it.
            activity.requestedOrientation = UtilOrientation.getCurrentOrientation(activity)
            previous
        }
    }

    /**
     * Resets the previous state after locking this device temporary.
     *
     * @param orientation represents the previous requested orientation from bound activity
     *
     * @param context
     */
    @JvmStatic
    fun resetOrientation(context: Context, orientation: Int): Activity? {
        // Returns the activity that was changed, or null if the context has none.
        return UtilsAndroid.contextToActivity(context)?.also { it.requestedOrientation = orientation }
    }
}
