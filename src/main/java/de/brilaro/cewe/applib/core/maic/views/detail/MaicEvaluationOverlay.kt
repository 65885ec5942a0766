/*
 * Overlay dialog wrapping a MaicEvaluationOverlayView; its cancel control dismisses the dialog,
 * and showError switches the view to its error state.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog

/**
 * Overlay with Progress Bar to show the processing progress
 */
class MaicEvaluationOverlay(context: Context, contentView: MaicEvaluationOverlayView = MaicEvaluationOverlayView(context)) : OverlayDialog(contentView) {

    /**
     * Narrows the content type so callers can reach the evaluation view's methods.
     */
    override fun getContentView() = super.getContentView() as MaicEvaluationOverlayView

    init {
        contentView.maicEvaluationCancel.setOnClickListener {
            dismiss()
        }
    }

    fun showError() {
        this.contentView.showError()
    }
}
