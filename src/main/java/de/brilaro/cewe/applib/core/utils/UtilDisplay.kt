/*
 * Sets and clears the keep-screen-on window flag on the activity resolved from a context. Callers
 * pair keepScreenOn with clearScreenOn, and both do nothing when no activity or window is found.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.view.WindowManager
import de.brilaro.android.core.utils.UtilsAndroid

class UtilDisplay {

    companion object {

        /**
         * Keeps the display on while the window of the activity behind [context] is visible.
         */
        @JvmStatic
        fun keepScreenOn(context: Context) {
            val activity = UtilsAndroid.contextToActivity(context)
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        /**
         * Removes the flag set by keepScreenOn, so the display can turn off again.
         */
        @JvmStatic
        fun clearScreenOn(context: Context) {
            val activity = UtilsAndroid.contextToActivity(context)
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
