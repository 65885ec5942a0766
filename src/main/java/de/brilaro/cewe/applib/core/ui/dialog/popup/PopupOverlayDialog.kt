/*
 * Dialog that uses FancyPopupOverlayDialogView as its OverlayDialog layout and forwards content,
 * anchor and offsets to it. A tap on the content or on the surrounding overlay dismisses the
 * dialog, and a content tap also notifies onContentClickedListener.
 */
package de.brilaro.cewe.applib.core.ui.dialog.popup

import android.content.Context
import android.view.View
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog

open class PopupOverlayDialog @JvmOverloads constructor(context: Context, val layout: FancyPopupOverlayDialogView = FancyPopupOverlayDialogView(context)) : OverlayDialog(layout) {

    var onContentClickedListener: View.OnClickListener? = null

    var content: View?
        get() = layout.content
        set(new) {
            // Clears the old content's listener so it no longer dismisses this dialog.
            layout.content?.setOnClickListener(null)
            layout.content = new
            layout.content?.setOnClickListener {
                // The dialog is dismissed before the caller's listener runs.
                dismiss()
                onContentClickedListener?.onClick(it)
            }
        }

    var anchor: View?
        get() = layout.anchor
        set(new) {
            layout.anchor = new

            layout.anchor?.let {
                // Copies the anchor window's system UI flags to this dialog's decor view so the
                // system bars match; this does nothing while the dialog has no window.
                window?.decorView?.systemUiVisibility = it.windowSystemUiVisibility
            }
        }

    var anchorOffsetX: Float
        get() = layout.anchorOffsetX
        set(value) {
            layout.anchorOffsetX = value
        }

    var anchorOffsetY: Float
        get() = layout.anchorOffsetY
        set(value) {
            layout.anchorOffsetY = value
        }

    init {
        setCanceledOnTouchOutside(true)
        // Taps on the overlay outside the content dismiss the dialog; taps on the content reach
        // its own listener instead.
        layout.setOnClickListener { dismiss() }
    }
}
