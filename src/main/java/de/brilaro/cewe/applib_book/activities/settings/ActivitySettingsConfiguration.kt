/*
 * Provides an Android screen where the user edits a photobook configuration and hands the outcome
 * back to the caller. Callers build the launch intent with createIntent and read the outcome with
 * result. onCreate restores or reads the Config, inflates the binding and registers a listener on
 * the config view. The view reports changes, prices and its current category through
 * configViewSignals, while the edit actions in editSignals send back and next to the view's own
 * back and apply navigation. The screen finishes with RESULT_OK only when the chosen article id
 * differs from the starting one; otherwise it finishes as canceled.
 */
package de.brilaro.cewe.applib_book.activities.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.ActivitySettingsConfigurationBinding
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.activities.components.AbsEditActivity
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfig
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfigView
import de.brilaro.cewe.applib_book.utils.UtilPhotobook

import java.lang.ref.WeakReference

class ActivitySettingsConfiguration : AbsEditActivity() {
    companion object {
        /**
         * Key used both for the launch intent extra and for the saved-instance lookup in onCreate.
         */
        private val configIdentifier = "config"

        fun createIntent(context: Context, config: Config): Intent {
            val intent = Intent(context.applicationContext, ActivitySettingsConfiguration::class.java)
            intent.putExtra(configIdentifier, config)
            return intent
        }

        private val photobookConfigIdentifier = "photobookConfig"

        /**
         * Returns null when the intent is null or has no config extra, as after the screen
         * finished through cancel.
         */
        fun result(intent: Intent?): PhotobookConfig? {
            return intent?.getParcelableExtra(photobookConfigIdentifier)
        }
    }

    /**
     * Latest config reported by the view; if it stays null, exit treats the session as canceled.
     */
    private var updatedPhotobookConfig: PhotobookConfig? = null
    private lateinit var binding: ActivitySettingsConfigurationBinding
    private lateinit var config: Config

    override val signals: Signals get() = editSignals

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setTitle(R.string.photobook_overview_settings)
        // Saved state takes precedence over the intent extra; if neither holds a Config, the
        // screen finishes canceled and returns before inflating, so binding is never initialized.
        this.config = savedInstanceState?.getParcelable(configIdentifier) ?: intent.getParcelableExtra(configIdentifier) ?: run {
            cancel()
            return
        }
        binding = ActivitySettingsConfigurationBinding.inflate(
                this.layoutInflater,
                this.contentView,
                true
        )
        // Shows the apply button with no price entry until the view reports one through
        // priceUpdated.
        updateView(null)
        // The listener is wrapped in a WeakReference; the configViewSignals field is what keeps it
        // reachable while the activity lives.
        SimpleEvent.register(binding.configView.signals, WeakReference(configViewSignals))
        binding.configView.setPhotobookConfig(
                PhotobookConfigView.Category.Root,
                config.photobookConfig)
    }

    private val editSignals = object : Signals {
        override fun cancel() {
            backOrCancel()
        }

        override fun back() {
            backOrCancel()
        }

        override fun info() {
            // Does nothing when the view has no current article id.
            val articleId = binding.configView.currentArticleId
            articleId?.apply {
                UtilPhotobook.openPriceList(this@ActivitySettingsConfiguration, this)
            }
        }

        override fun next() {
            applyAndReturnOrFinish()
        }
    }
    private val configViewSignals = object : PhotobookConfigView.Signals {
        override fun configChanged(photobookConfig: PhotobookConfig) {
            updatedPhotobookConfig = photobookConfig
        }

        override fun priceUpdated(price: QuantitativePriceDetails) {
            updateView(price)
        }

        // Size, Paper and Cover get their own titles; Root, null or any other category falls back
        // to the photobooks title.
        override fun currentCategory(category: PhotobookConfigView.Category?) {
            when (category) {
                PhotobookConfigView.Category.Size -> setTitle(R.string.book_configurator_choose_format_title)
                PhotobookConfigView.Category.Paper -> setTitle(R.string.as_timeline_paper)
                PhotobookConfigView.Category.Cover -> setTitle(R.string.as_timeline_cover)
                else -> setTitle(R.string.startscreen_tile_photobooks)
            }
        }
    }

    private fun updateView(price: QuantitativePriceDetails?) {
        // Portrait shows a text apply button, landscape shows only an icon.
        val nextDataPortrait = BottomBar.NextData(resources.getString(R.string.button_apply), null, null)
        val nextDataLandscape = BottomBar.NextData(null, null, R.drawable.ic_ico_select)
        // With a null price the info data is null, so neither orientation gets a price entry.
        val priceButtonData = price?.let { price ->
            object : BottomBar.InfoData {
                override val infoText: String get() = price.totalPrice
                override fun getInfoPopupView(context: Context): View {
                    return price.getSimplePopupView(context)
                }
            }
        }
        bottomBar.viewDataPortrait = BottomBar.ViewData(nextDataPortrait, priceButtonData)
        bottomBar.viewDataLandscape = BottomBar.ViewData(nextDataLandscape, priceButtonData)
    }

    private fun backOrCancel() {
        // Lets the view step back first; only a false return from its back closes the screen as
        // canceled.
        if (!binding.configView.back()) {
            cancel()
        }
    }

    private fun applyAndReturnOrFinish() {
        // Lets the view handle apply first; only a false return leads to exit and its result
        // decision.
        if (!binding.configView.apply()) {
            exit()
        }
    }

    private fun exit() {
        // A result is only delivered when the selected article differs from the initial one.
        updatedPhotobookConfig?.apply {
            // Only the article id is compared: starting with article A, switching to B and then
            // back to A gives A again, so the screen cancels even though other edits were made.
            val changed = articleId != config.photobookConfig.articleId
            if (changed) {
                val intent = Intent()
                intent.putExtra(photobookConfigIdentifier, this)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return
            }
        }
        cancel()
    }

    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Parcels nothing but the wrapped PhotobookConfig, so both reading and writing go through
     * PhotobookConfig and must stay symmetric.
     */
    data class Config(val photobookConfig: PhotobookConfig) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                val config = PhotobookConfig.CREATOR.createFromParcel(parcel)
                return Config(config)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            photobookConfig.writeToParcel(parcel, flags)
        }
    }
}
