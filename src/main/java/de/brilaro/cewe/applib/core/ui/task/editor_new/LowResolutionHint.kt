/*
 * Hint overlay that shows the pb_text_image_low_dpi string from resources and sets the fullscreen
 * flag on its window when a window exists.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.view.WindowManager
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.maic.views.detail.DefaultHintOverlay

class LowResolutionHint(context: Context) : DefaultHintOverlay(context) {
    init {
        layout.binding.hintOverlayInfo.text = context.resources.getString(R.string.pb_text_image_low_dpi)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
