/*
 * Dialog wrapper that fills its StyleSelectionPreviewOverlayView with a style's previews and then
 * shows it; the layout can be injected through the constructor.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context

import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog

import std.datasource.DTO

open class StyleSelectionPreviewOverlay(
        context: Context, val layout: StyleSelectionPreviewOverlayView = StyleSelectionPreviewOverlayView(context) )
    : OverlayDialog(layout) {

    fun show(loader: StyleSelectionPreviewView.PreviewLoader, style: DTO) {
        layout.display(loader, style)
        super.show()
    }
}
