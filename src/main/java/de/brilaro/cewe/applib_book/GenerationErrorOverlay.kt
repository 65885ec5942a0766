/*
 * Reuses the default hint overlay as an error notice for a failed automatic book generation.
 */
package de.brilaro.cewe.applib_book

import android.content.Context
import android.view.View
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.maic.views.detail.DefaultHintOverlay

class GenerationErrorOverlay(context: Context) : DefaultHintOverlay(context) {

    init {
        // Hides the title area so only the failure text is shown.
        layout.binding.hintOverlayTitleLayout.visibility = View.GONE
        layout.binding.hintOverlayInfo.text = context.resources.getString(R.string.maic_book_auto_generator_failure)
    }
}
