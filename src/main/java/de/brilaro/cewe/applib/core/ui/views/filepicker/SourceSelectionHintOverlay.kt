/*
 * Preconfigures a hint popup with the overview title and text strings.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.content.Context
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.dialog.popup.DefaultHintPopup

/**
 * SourceSelectionHintOverlay implementation based on a [DefaultHintPopup].
 */
class SourceSelectionHintOverlay(context: Context) : DefaultHintPopup(context) {
    /**
     * Both texts are fixed here, so each instance shows the same hint.
     */
    init {
        setTitleText(R.string.maic_hint_overview_title)
        setInfoText(R.string.maic_hint_overview_text)
    }
}
