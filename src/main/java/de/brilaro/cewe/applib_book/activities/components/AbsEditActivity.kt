/*
 * Base screen for editing steps. It inflates a shared layout with a content area, a loading view,
 * a bottom bar and optional cancel controls, and routes every cancel, info and next action to the
 * subclass's signals. The status bar is hidden in landscape, and this is reapplied whenever the
 * screen resumes or the configuration changes.
 */
package de.brilaro.cewe.applib_book.activities.components

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.AbsEditActivityBinding
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar
import java.lang.ref.WeakReference

abstract class AbsEditActivity : AppCompatActivity() {
    interface Signals {
        fun cancel()
        fun info()
        fun next()
        fun back()
    }

    /**
     * Kept as a field because only a WeakReference to it is registered with the bottom bar in
     * onCreate. This property is the strong reference that keeps the relay reachable for as long
     * as the activity lives.
     */
    private val bottomBarSignals = object : BottomBar.Signals {
        override fun infoContent() {
            signals.info()
        }

        override fun next() {
            signals.next()
        }
    }
    abstract val signals: Signals

    private lateinit var binding: AbsEditActivityBinding

    val contentView: ViewGroup
        get() = binding.content

    val bottomBar
        get() = binding.bottomBar

    /**
     * Reads and writes the lateinit binding, so it is only valid after onCreate. true shows only
     * the loading view and hides the content and bottom bar; false does the reverse.
     */
    var isLoading: Boolean
        get() = binding.loadingView.visibility == View.VISIBLE
        set(value) {
            binding.loadingView.visibility = if (value) View.VISIBLE else View.GONE
            binding.content.visibility = if (value) View.GONE else View.VISIBLE
            binding.bottomBar.visibility = if (value) View.GONE else View.VISIBLE
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateUIVisibility()

        binding = AbsEditActivityBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        SimpleEvent.register(binding.bottomBar.signals, WeakReference(bottomBarSignals))

        // actionBar, actionCorner and cancel are nullable in the binding, so only whichever of
        // them the inflated layout variant contains gets wired to cancel.
        binding.actionBar?.let {
            setSupportActionBar(it.rootView)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ico_cancel)
            it.rootView.setNavigationOnClickListener { signals.cancel() }
        }
        binding.actionCorner?.run {
            customDrawable = ContextCompat.getDrawable(this@AbsEditActivity, R.drawable.ic_ico_cancel)
            setOnClickListener { signals.cancel() }
        }

        binding.cancel?.setOnClickListener { signals.cancel() }
    }

    override fun onResume() {
        super.onResume()
        updateUIVisibility()
    }

    override fun onPause() {
        super.onPause()

        // no transition animation
        overridePendingTransition(0, 0)
    }

    /**
     * Does not call super, so back never finishes the activity by itself; the subclass's cancel
     * decides what happens.
     */
    override fun onBackPressed() {
        signals.cancel()
    }

    private fun updateUIVisibility() {
        window.decorView.systemUiVisibility = if (isLandscape()) {
            // hide the status bar in landscape mode
            View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUIVisibility()
    }

    fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
