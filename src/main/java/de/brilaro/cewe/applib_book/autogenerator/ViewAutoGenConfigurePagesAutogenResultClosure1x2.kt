/*
 * Callback for a half-page overview view that ignores the view it gets and makes the double-page
 * overview's centered info text visible.
 */
package de.brilaro.cewe.applib_book.autogenerator

import android.view.View
import de.brilaro.cewe.applib_book.overview.components.book.ViewPhotobookOverviewHalfpage

internal class ViewAutoGenConfigurePagesAutogenResultClosure1x2(
    private val pages: ViewAutoGenConfigurePages,
) : (ViewPhotobookOverviewHalfpage) -> Unit {
    override fun invoke(it: ViewPhotobookOverviewHalfpage) {
        pages.doublepageOverviewBinding.centeredInfoText.visibility = View.VISIBLE
    }
}
