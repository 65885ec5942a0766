/*
 * Base overlay dialog showing a HintOverlayContentView; it dismisses itself when either the
 * content or its close control is clicked.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog

abstract class DefaultHintOverlay(context: Context, val layout: HintOverlayContentView = HintOverlayContentView(context)) : OverlayDialog(layout) {

    init {
        layout.setOnClickListener {
            dismiss()
        }
        layout.setOnCloseClickedListener {
            dismiss()
        }
    }
}
