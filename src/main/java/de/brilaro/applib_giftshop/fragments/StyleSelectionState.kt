/*
 * Switches the style selection screen of `FragmentGiftStyleSelection` between loading, online
 * designs and offline retry. Every call reads the fragment's `binding`, so it may only run after
 * that binding is inflated. Both display methods hide the loading view and give the controller a
 * new `AlternativeStyleAdapter`, which forwards picked designs to `hostSignals.selectDesign`.
 */
package de.brilaro.applib_giftshop.fragments

import android.view.View
import de.obberix.dlp.model.Design
import de.brilaro.applib_giftshop.databinding.FragmentStyleSelectionBinding
import de.brilaro.cewe.applib.core.ui.task.styleselection.AlternativeStyleAdapter
import de.brilaro.cewe.applib.core.ui.task.styleselection.DLPDesignPreviewIOBinding
import de.brilaro.cewe.resources.dlp.DLCManager

class StyleSelectionState(private val fragment: FragmentGiftStyleSelection) {

    /**
     * Exactly one of the two views is visible: `true` shows the loading layout, `false` shows the
     * controller.
     */
    fun showLoading(loading: Boolean = true) {
        fragment.binding.styleSelectionController.visibility = if (!loading) View.VISIBLE else View.GONE
        fragment.binding.loadingViewLayout.visibility = if (!loading) View.GONE else View.VISIBLE
    }

    fun showOnlineDesigns(dlp: DLCManager.DLP, availableDesigns: List<Design>) {
        showLoading(false)
        // Online mode, with the fetched designs in the order of their ids.
        fragment.binding.styleSelectionController.display(AlternativeStyleAdapter(
            fragment.articleId,
            availableDesigns,
            DLPDesignPreviewIOBinding(dlp),
            { d -> fragment.hostSignals.selectDesign(d) },
            showOnlineErrorMessage = true,
            isOfflineMode = false
        ))
    }

    /**
     * Shows no designs in offline mode; retry calls `display` again, which shows loading and
     * refetches every design.
     */
    fun showOfflineEmptyDesignAndRetry(dlp: DLCManager.DLP) {
        showLoading(false)
        fragment.binding.styleSelectionController.display(
            AlternativeStyleAdapter(
                fragment.articleId,
                listOf(),
                DLPDesignPreviewIOBinding(dlp),
                { d -> fragment.hostSignals.selectDesign(d) },
                showOnlineErrorMessage = true,
                isOfflineMode= true,
                retryCallback = { fragment.display() })
        )
    }
}
