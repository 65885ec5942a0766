/*
 * An overlay dialog that cannot be cancelled, using an empty view by default and no dimming, so it
 * takes input without visibly covering the screen.
 */
package de.brilaro.cewe.applib.core.ui.dialog

import android.content.Context
import android.view.View
import android.view.WindowManager

class TouchBlockOverlay @JvmOverloads constructor(context: Context, val layout: View = View(context)) : OverlayDialog(layout) {

    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCancelable(false)
    }
}
