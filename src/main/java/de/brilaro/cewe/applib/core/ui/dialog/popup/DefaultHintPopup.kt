/*
 * Base class for hint popups: it inflates a layout with a title icon, title text and info text
 * into the popup's layout. showIfNeverSeen shows a hint only the first time for each subclass,
 * using private shared preferences. The layout's maximum width is set at construction and set
 * again whenever the window attributes change.
 */
package de.brilaro.cewe.applib.core.ui.dialog.popup

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.databinding.HintPopupContentBinding

abstract class DefaultHintPopup(context: Context) : PopupOverlayDialog(context) {

    val binding: HintPopupContentBinding

    init {
        binding = HintPopupContentBinding.inflate(LayoutInflater.from(context), layout, false)
        content = binding.root
        setMaxWidth()
    }

    fun setTitleIcon(@DrawableRes res: Int) {
        binding.titleIcon.setImageResource(res)
    }

    fun setTitleText(@StringRes res: Int) {
        binding.titleText.setText(res)
    }

    fun setInfoText(@StringRes res: Int) {
        binding.infoText.setText(res)
    }

    /**
     * Shows the hint unless this kind of hint (its class) was shown before; the showing is
     * remembered for good.
     */
    fun showIfNeverSeen() {
        val prefs = context.getSharedPreferences(PREFS_HINTS_SEEN, Context.MODE_PRIVATE)
        // Keyed by the runtime class name, so each subclass has its own flag, while all instances
        // of one subclass share it.
        val key = javaClass.name
        if (prefs.getBoolean(key, false)) {
            return
        }
        // The flag is stored before show, so the hint counts as seen even if it is closed at once.
        prefs.edit().putBoolean(key, true).apply()
        show()
    }

    private fun setMaxWidth() {
        layout?.apply {
            // In landscape the width is capped at 400 dp converted to pixels; in any other
            // orientation, Int.MAX_VALUE leaves it effectively unlimited.
            maxWidth = if (this@DefaultHintPopup.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                UIProperties.dipToPix(400f)
            } else {
                Int.MAX_VALUE
            }
        }
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {
        super.onWindowAttributesChanged(params)
        setMaxWidth()
    }

    companion object {
        private const val PREFS_HINTS_SEEN = "HintPopupsSeen"
    }
}
