/*
 * Drives an overlay dialog whose content is a ProgressDialogOverlayView, setting its title,
 * description, bar and cancel button through the view's binding. The cancel button only calls
 * dismiss, so a subclass that overrides dismiss decides what cancelling does. setCancelable also
 * shows or hides that button.
 */
package de.brilaro.cewe.applib.core.ui.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import de.brilaro.cewe.applib.core.R

open class ProgressDialogOverlay @JvmOverloads constructor(context: Context, val layout: ProgressDialogOverlayView = ProgressDialogOverlayView(context)) :
    OverlayDialog(layout) {
    init {
        contentView.binding.progressOverlayCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun getContentView() = super.getContentView() as ProgressDialogOverlayView

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        contentView.binding.progressOverlayCancel.visibility = if (flag) View.VISIBLE else View.GONE
    }

    fun setIndeterminate(flag: Boolean) {
        contentView.binding.progressOverlayBar.isIndeterminate = flag
    }

    override fun setTitle(@StringRes titleId: Int) {
        super.setTitle(titleId)
        contentView.binding.progressOverlayTitle.setText(titleId)
    }

    fun setDescription(@StringRes descriptionId: Int) {
        contentView.binding.progressOverlayDescription.setText(descriptionId)
    }

    fun progress(progress: Float) {
        // The fraction is scaled by 100 and truncated: 0.5 gives 50, and 0.999 gives 99.
        contentView.binding.progressOverlayBar.progress = (100 * progress).toInt()
    }

    /**
     * Shortcut to let the user wait a moment within one line. There is no progress and no cancel logic.
     */
    @JvmOverloads
    fun showSimpleWait(@StringRes title: Int = R.string.please_wait, dimBackground: Boolean = true) {
        setTitle(title)
        setCancelable(false)
        contentView.binding.progressOverlayDescription.visibility = View.GONE
        contentView.binding.progressOverlayBar.isIndeterminate = true

        if (!dimBackground) {
            // A dim amount of zero leaves the content behind the dialog undimmed; if window is
            // null, nothing changes.
            window?.setDimAmount(0f)
        }

        show()
    }
}
