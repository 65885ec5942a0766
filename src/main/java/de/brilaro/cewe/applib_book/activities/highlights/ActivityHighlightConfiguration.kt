/*
 * Lets the user choose one refinement for a photobook article and returns the choice to the
 * caller. getStartIntent puts a Config into the intent, and onCreate keeps it as an unchanged
 * original plus a working copy. It builds the adapter and price data inside switchThread and
 * attaches them inside main. Selecting a row changes the copy and recomputes the price. exit
 * compares the two configs: if they differ, the activity finishes with RESULT_OK and the copy
 * under "modifiedConfig", which result reads back; otherwise it finishes canceled.
 */
package de.brilaro.cewe.applib_book.activities.highlights

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.ActivityProjectHighlightsBinding
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.applib_book.activities.components.AbsEditActivity
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.wdyppm.v1.RefinementType

import kotlinx.parcelize.Parcelize

class ActivityHighlightConfiguration : AbsEditActivity() {

    /**
     * These keys must match the literal strings used in the companion object, which cannot reach
     * these instance fields.
     */
    private val originalConfigKey = "originalConfig"
    private val modifiedConfigKey = "modifiedConfig"

    private lateinit var originalConfig: Config
    /**
     * Working copy that the selection listener changes; originalConfig stays as received so exit
     * can detect a change.
     */
    lateinit var modifiedConfig: Config

    private lateinit var binding: ActivityProjectHighlightsBinding

    override val signals: AbsEditActivity.Signals = object : AbsEditActivity.Signals {
        override fun info() {
            val articleCategory = modifiedConfig.articleCategory
            UtilPhotobook.openPriceList(this@ActivityHighlightConfiguration, articleCategory)
        }

        override fun back() {
            exit()
        }

        override fun cancel() {
            this@ActivityHighlightConfiguration.cancel()
        }

        override fun next() {
            exit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over the intent, so the original that was first passed in
        // survives recreation.
        val originalConfig =
            savedInstanceState?.getParcelable<Config>(originalConfigKey) ?: intent.getParcelableExtra<Config>(
                originalConfigKey
            )
        // Cancels before any lateinit field or layout is set up, so nothing below runs without a
        // config.
        if (originalConfig == null) {
            cancel()
            return
        }
        this.originalConfig = originalConfig

        // Without saved state, copy() gives a separate instance, so selections never alter
        // originalConfig.
        val modifiedConfig = savedInstanceState?.getParcelable<Config>(modifiedConfigKey)
            ?: intent.getParcelableExtra<Config?>(originalConfigKey)?.copy()
        if (modifiedConfig == null) {
            cancel()
            return
        }
        this.modifiedConfig = modifiedConfig

        binding = ActivityProjectHighlightsBinding.inflate(
            layoutInflater,
            contentView,
            true
        )

        setTitle(R.string.photobook_overview_highlights)

        val recyclerView = binding.recyclerView
        // Stays true until the adapter and both bottom-bar data sets have been attached inside
        // main.
        isLoading = true
        contentView.getViewThreads().switchThread {
            val adapter = createAdapter(this.modifiedConfig)
            val infoData = getInfoData(this.modifiedConfig)

            val portraitData = createViewDataPortrait(infoData)
            val landscapeData = createViewDataLandscape(infoData)

            contentView.getViewThreads().main {
                recyclerView.adapter = adapter

                bottomBar.viewDataPortrait = portraitData
                bottomBar.viewDataLandscape = landscapeData

                isLoading = false
            }
        }
    }

    private fun createAdapter(config: Config): HighlightsAdapter {
        val availableRefinements = UtilProductInfo.getAvailableRefinements(this, config.articleId)
        val adapter = HighlightsAdapter(availableRefinements)
        adapter.onSelectionListener = object : SelectableRecyclerViewAdapter.SelectionListener {
            override fun selected(positions: List<Int>) {
                // Only the first selected position counts; an empty list or a position with no
                // refinement is ignored.
                val adapterPosition = positions.firstOrNull() ?: return
                val refinementData = adapter.refinement(adapterPosition) ?: return

                // Reselecting the current refinement skips the price recalculation.
                if (modifiedConfig.refinementId == refinementData.addOnId && modifiedConfig.refinementType == refinementData.refinementType) {
                    return
                }

                modifiedConfig.refinementId = refinementData.addOnId
                modifiedConfig.refinementType = refinementData.refinementType
                updateViewData()
            }

            override fun deselected(positions: List<Int>) {
            }

            override fun allowedSelectionCount(): Int {
                return -2
            }
        }
        // Preselects the row matching the incoming config; a null position leaves every row
        // unselected.
        val refinementPosition = adapter.position(config.refinementId, config.refinementType)
        if (refinementPosition != null) adapter.select(refinementPosition)
        return adapter
    }

    internal fun updateViewData() {
        // Reads modifiedConfig when the block runs, so the price reflects the latest selection.
        contentView.getViewThreads().switchThreadIgnoreInterrupt {
            val infoData = getInfoData(modifiedConfig)
            val portraitData = createViewDataPortrait(infoData)
            val landscapeData = createViewDataLandscape(infoData)
            contentView.getViewThreads().main {
                bottomBar.viewDataPortrait = portraitData
                bottomBar.viewDataLandscape = landscapeData
            }
        }
    }

    private fun getInfoData(config: Config): BottomBar.InfoData {
        // The price depends on articleId, numberOfPages and refinementId; refinementType is not
        // passed.
        val priceDetails =
            UtilPhotobook.getPriceDetails(
                this,
                config.articleId,
                config.numberOfPages,
                config.refinementId
            )
        return object : BottomBar.InfoData {
            // The getter reads totalPrice from priceDetails, which was computed once when
            // getInfoData ran.
            override val infoText: String
                get() = priceDetails.totalPrice

            override fun getInfoPopupView(context: Context): View {
                return priceDetails.getSimplePopupView(context)
            }
        }
    }

    private fun createViewDataPortrait(infoData: BottomBar.InfoData): BottomBar.ViewData {
        // Portrait shows the apply label as text, while landscape shows only an icon.
        val nextData = BottomBar.NextData(resources.getString(R.string.button_apply), null, null)
        return BottomBar.ViewData(nextData, infoData)
    }

    private fun createViewDataLandscape(infoData: BottomBar.InfoData): BottomBar.ViewData {
        val nextData = BottomBar.NextData(null, null, R.drawable.ic_ico_select)
        return BottomBar.ViewData(nextData, infoData)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both configs are saved so that a recreated activity can still tell whether anything
        // changed.
        outState.putParcelable(originalConfigKey, originalConfig)
        outState.putParcelable(modifiedConfigKey, modifiedConfig)
    }

    fun exit() {
        // Data class equality compares all five properties. Picking another refinement and then
        // the first one again makes the configs equal, so exit cancels.
        if (originalConfig != modifiedConfig) {
            success()
        } else cancel()
    }

    fun success() {
        val intent = Intent()
        intent.putExtra(modifiedConfigKey, modifiedConfig)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Parcelable so it can travel in intents and the saved-state bundle; refinementId and
     * refinementType are var so the working copy can change in place.
     */
    @Parcelize
    data class Config(
        val articleId: Int,
        val articleCategory: ArticleCategory,
        val numberOfPages: Int,
        var refinementId: Int,
        var refinementType: RefinementType
    ) : Parcelable

    companion object {
        /**
         * Returns null when the intent is null or lacks the extra, which is the case after cancel.
         */
        fun result(intent: Intent?): Config? {
            return intent?.getParcelableExtra("modifiedConfig")
        }

        fun getStartIntent(context: Context, config: Config): Intent {
            val intent = Intent(context, ActivityHighlightConfiguration::class.java)
            intent.putExtra("originalConfig", config)
            return intent
        }
    }
}
