/*
 * Hint popup for the detail screen that sets its title and info text from string resources when it
 * is created.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.dialog.popup.DefaultHintPopup

/**
 * Overlay with hints for the detail screen
 */
class MaicDetailHintOverlay(context: Context) : DefaultHintPopup(context) {

    init {
        setTitleText(R.string.maic_hint_detail_title)
        setInfoText(R.string.maic_hint_detail_text)
    }
}
