package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.content.Context
import android.view.View
import android.view.WindowManager
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog
import std.datasource.abstractions.dao.Id

/**
 * ExpandImageOverlay can be used to display an expanded version of an Image.
 *
 * Calling [show] with the source view displays the expanded version of the source image.
 * Dismissal closes the zoomed image first and dismisses the dialog once it is closed.
 */
class ExpandImageOverlay @JvmOverloads constructor(
    context: Context,
    val layout: ExpandImageOverlayView = ExpandImageOverlayView(context)
) : OverlayDialog(layout) {

    /**
     * The cast holds because the constructor always passes an ExpandImageOverlayView to
     * OverlayDialog; a different content view would throw ClassCastException here.
     */
    override fun getContentView(): ExpandImageOverlayView {
        return super.getContentView() as ExpandImageOverlayView
    }

    init {
        contentView.binding.expandedImageView.setHideActionBarOnZoom(false)
        // Only the close callback really dismisses the dialog, so the zoom-out can finish before
        // the window goes away.
        contentView.binding.expandedImageView.setOnClosed {
            super.dismiss()
        }

        this.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * The dialog is shown first so the expanded view is attached before zooming starts from the
     * anchor's bounds.
     */
    fun show(anchor: View, id: Id, index: Int) {
        this.show()

        contentView.binding.expandedImageView.zoomImageFromThumb(anchor, id, index)

    }

    /**
     * This does not dismiss directly; the dialog closes once the zoomed image reports onClosed.
     */
    override fun dismiss() {
        contentView.binding.expandedImageView.closeZoomedImage()
    }
}
