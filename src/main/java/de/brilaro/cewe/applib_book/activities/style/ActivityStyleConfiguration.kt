/*
 * Runs the photo book's style selection fragment for one InfoAssistent, which comes in through a
 * Parcelable Config. The config is taken from the saved state or the start intent. The fragment is
 * reused or created, registered for its signals, and given the assistant on the first start. The
 * fragment's signals enable the next action and update the price in the bottom bar. The bottom
 * bar's next, cancel and back actions end the screen through exit or cancel, and result() reads
 * the chosen assistant back for the caller.
 */
package de.brilaro.cewe.applib_book.activities.style

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib_book.activities.components.AbsEditActivity
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar
import de.brilaro.cewe.applib_book.assistent.photobook.StyleSelectionFragmentPhotobook
import de.brilaro.cewe.applib_book.utils.UtilPhotobook

import java.lang.ref.WeakReference

/**
 * Edit screen for the design style of a photo book: the assistant's style selection. Returns the
 * edited InfoAssistent when another style was chosen, else reports cancelled.
 */
class ActivityStyleConfiguration : AbsEditActivity() {
	companion object {
		private const val configIdentifier = "config"
		private const val infoAssistentIdentifier = "infoAssistent"

		fun getStartIntent(context: Context, config: Config): Intent =
			Intent(context.applicationContext, ActivityStyleConfiguration::class.java).putExtra(configIdentifier, config)

		/**
		 * Null when the screen was cancelled or no style change was made, since only exit sets the
		 * extra.
		 */
		fun result(intent: Intent?): InfoAssistent? = intent?.getParcelableExtra(infoAssistentIdentifier)
	}

	data class Config(val infoAssistent: InfoAssistent) : Parcelable {
		override fun describeContents(): Int = 0

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeParcelable(infoAssistent, flags)
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
				// A parcel without an InfoAssistent throws here because of the non-null assertion.
				override fun createFromParcel(`in`: Parcel): Config =
					Config(`in`.readParcelable<InfoAssistent>(Config::class.java.classLoader)!!)

				override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
			}
		}
	}

	private lateinit var config: Config
	private lateinit var fragment: StyleSelectionFragmentPhotobook
	/**
	 * Set once the fragment has been given its assistant, so display runs at most once per
	 * instance.
	 */
	private var displayed = false
	/**
	 * Driven by the fragment's buttonBarEnabled; next() is ignored until the fragment enables it.
	 */
	private var nextEnabled = false

	override val signals: Signals = object : Signals {
		override fun cancel() {
			this@ActivityStyleConfiguration.cancel()
		}

		override fun back() {
			this@ActivityStyleConfiguration.cancel()
		}

		override fun info() {
			UtilPhotobook.openPriceList(this@ActivityStyleConfiguration, config.infoAssistent.category)
		}

		override fun next() {
			if (nextEnabled) {
				exit()
			}
		}
	}

	// held here: the fragment registers it only weakly
	private val fragmentSignals = object : StyleSelectionFragmentPhotobook.Signals {
		override fun buttonBarEnabled(enabled: Boolean) {
			nextEnabled = enabled
		}

		override fun buttonBarNextText(next: CharSequence, subText: CharSequence) {
		}

		override fun updatePrice(price: QuantitativePriceDetails) {
			updateView(price)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The saved state comes first, so a recreated activity keeps its config even when the
		// intent changes.
		val config = savedInstanceState?.getParcelable<Config>(configIdentifier)
			?: intent.getParcelableExtra(configIdentifier)
		// Without a config the screen ends as cancelled before the fragment is set, which
		// onStart's isInitialized check relies on.
		if (config == null) {
			cancel()
			return
		}
		this.config = config
		setTitle(R.string.photobook_overview_style)

		// a restored fragment displays its own saved InfoAssistent
		displayed = savedInstanceState != null
		// A fragment restored into the content view is reused, so none is added twice. A new one
		// is committed now, so it is attached before register.
		fragment = supportFragmentManager.findFragmentById(contentView.id) as? StyleSelectionFragmentPhotobook
			?: ActivityStyleConfigurationOnCreateClosure2.invoke().also {
				supportFragmentManager.beginTransaction().replace(contentView.id, it).commitNow()
			}
		fragment.register(WeakReference(fragmentSignals))
		// A null price leaves the bottom bar without price info until the fragment reports one.
		updateView(null)
	}

	override fun onStart() {
		super.onStart()
		// the fragment's views exist from here on
		if (!displayed && this::fragment.isInitialized) {
			displayed = true
			fragment.display(InfoAssistent(config.infoAssistent))
		}
	}

	private fun updateView(price: QuantitativePriceDetails?) {
		val info = price?.let { ActivityStyleConfigurationUpdateViewInfoDataClosure1x1(it) }
		// Portrait shows the apply text, and landscape shows the select icon, with the same price
		// info.
		bottomBar.viewDataPortrait = BottomBar.ViewData(BottomBar.NextData(resources.getString(R.string.button_apply), null, null), info)
		bottomBar.viewDataLandscape = BottomBar.ViewData(BottomBar.NextData(null, null, R.drawable.ic_ico_select), info)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelable(configIdentifier, config)
	}

	private fun exit() {
		val chosen = fragment.infoAssistant
		// Kotlin's != compares with equals, so picking the unchanged style ends as cancelled.
		if (chosen != config.infoAssistent) {
			setResult(Activity.RESULT_OK, Intent().putExtra(infoAssistentIdentifier, chosen))
			finish()
		} else {
			cancel()
		}
	}

	private fun cancel() {
		setResult(Activity.RESULT_CANCELED)
		finish()
	}
}
