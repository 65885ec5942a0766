/*
 * Screen titled with the number-of-pages string, where the user works on an InfoAssistent built
 * from the one passed in a Config. Callers start it with createIntent and read the outcome with
 * result(). onCreate restores the config and working InfoAssistent from saved state or the intent.
 * It then builds the page adapter on a background thread and attaches it on the main thread. Price
 * updates from the page view refresh the bottom bar. Back and next both call exit, which returns
 * the working InfoAssistent only if it differs from the original.
 */
package de.brilaro.cewe.applib_book.activities.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.ActivityPageConfigurationBinding
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib_book.activities.components.AbsEditActivity
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar
import de.brilaro.cewe.applib_book.autogenerator.ViewAutoGenConfigurePages
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.applib_book.views.sliderbar.AdapterConfigurePages

import java.lang.ref.WeakReference

import de.brilaro.android.core.concurrent.main

class ActivityPageConfiguration : AbsEditActivity() {
	companion object {
		private const val configIdentifier = "config"
		private const val infoAssistentIdentifier = "infoAssistent"

		fun createIntent(context: Context, config: Config): Intent {
			return Intent(context.applicationContext,
				ActivityPageConfiguration::class.java).apply {
				putExtra(configIdentifier, config)
			}
		}

		/**
		 * Yields null for a null intent or a missing extra; cancel() sets no data intent, so a
		 * cancelled screen gives null.
		 */
		fun result(intent: Intent?): InfoAssistent? {
			if (intent == null) {
				return null
			}

			return intent.getParcelableExtra(infoAssistentIdentifier)
		}
	}

	/**
	 * The parcel holds the InfoAssistent first, then the flag as 1 or 0. createFromParcel must
	 * read them in that same order.
	 */
	data class Config(
		val infoAssistent: InfoAssistent,
		val showSmartDistribution: Boolean)
		: Parcelable {
		override fun describeContents(): Int = 0

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeParcelable(infoAssistent, flags)
			parcel.writeInt(if (showSmartDistribution) 1 else 0)
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
				override fun createFromParcel(`in`: Parcel): Config {
					// The !! throws if the parcel carries no InfoAssistent.
					return Config(`in`.readParcelable<InfoAssistent>(Config::class.java.getClassLoader())!!,
						`in`.readInt() != 0)
				}

				override fun newArray(size: Int): Array<Config?> {
					return arrayOfNulls(size)
				}
			}
		}
	}

	/**
	 * back and next behave the same, so the result depends only on whether the working
	 * InfoAssistent changed.
	 */
	private val editSignals = object : Signals {
		override fun cancel() {
			this@ActivityPageConfiguration.cancel()
		}

		override fun back() {
			exit()
		}

		override fun info() {
			UtilPhotobook.openPriceList(this@ActivityPageConfiguration,
				infoAssistent.category)
		}

		override fun next() {
			exit()
		}
	}

	private val pageViewSignals = object : ViewAutoGenConfigurePages.Signals {
		override fun priceUpdated(price: QuantitativePriceDetails?) {
			updateView(price)
		}
	}

	private lateinit var binding: ActivityPageConfigurationBinding
	private lateinit var config: Config
	private lateinit var infoAssistent: InfoAssistent

	override val signals: Signals get() = editSignals

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Saved state wins over the intent after recreation; if neither holds a Config, the screen
		// finishes as cancelled.
		val config = savedInstanceState?.getParcelable<Config>(configIdentifier)
			?: intent.getParcelableExtra(configIdentifier)
		if (config == null) {
			cancel()
			return
		}
		this.config = config
		// A new InfoAssistent is built from the config's one, so exit can compare the two.
		infoAssistent = savedInstanceState?.getParcelable(infoAssistentIdentifier)
			?: InfoAssistent(config.infoAssistent)

		binding = ActivityPageConfigurationBinding.inflate(layoutInflater, contentView, true).apply {
			setTitle(R.string.number_of_pages)
			pageView.isSmartDistributionEnabled = config.showSmartDistribution
		}

		// Until the adapter is attached, the bottom bar shows only the apply button with no price
		// info.
		isLoading = true
		updateView(null)

		// AdapterConfigurePages is constructed off the main thread; registering signals and
		// setAdapter happen on the main thread. The lambda passed to setAdapter defers cancel()
		// via main.runLater.
		contentView.getViewThreads().forkIgnoreInterrupt {
			val adapter = AdapterConfigurePages(this, infoAssistent)

			contentView.getViewThreads().main {
				// Only a WeakReference is registered; the pageViewSignals field keeps the listener
				// alive as long as the activity.
				SimpleEvent.register(binding.pageView.signals, WeakReference(pageViewSignals))
				binding.pageView.setAdapter(adapter) {
					main.runLater { cancel() }
				}

				isLoading = false
			}
		}
	}

	private fun updateView(price: QuantitativePriceDetails?) {
		val next = BottomBar.NextData(resources.getString(R.string.button_apply),
			null,
			null)

		// A null price leaves the info section out; otherwise the text and popup come from the
		// price details.
		val info = when (price) {
			null -> null

			else -> object : BottomBar.InfoData {
				override val infoText: String
					get() = price.totalPrice

				override fun getInfoPopupView(context: Context): View {
					return price.getSimplePopupView(context)
				}
			}
		}

		bottomBar.viewDataPortrait = BottomBar.ViewData(next, info)

		// Landscape shows an icon-only apply button, portrait a text one; both share the same
		// info.
		val landscapeNext = BottomBar.NextData(null, null, R.drawable.ic_ico_select)
		bottomBar.viewDataLandscape = BottomBar.ViewData(landscapeNext, info)
	}

	/**
	 * Both values are stored so onCreate can restore them ahead of the intent.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelable(infoAssistentIdentifier, infoAssistent)
		outState.putParcelable(configIdentifier, config)
	}

	private fun exit() {
		// Uses equals: an unchanged working InfoAssistent ends as cancelled, a changed one is
		// returned as RESULT_OK.
		if (config.infoAssistent != infoAssistent) {
			success()
		} else {
			cancel()
		}
	}

	private fun success() {
		val intent = Intent()
		intent.putExtra(infoAssistentIdentifier, infoAssistent)

		setResult(Activity.RESULT_OK, intent)
		finish()
	}

	private fun cancel() {
		setResult(Activity.RESULT_CANCELED)
		finish()
	}
}
