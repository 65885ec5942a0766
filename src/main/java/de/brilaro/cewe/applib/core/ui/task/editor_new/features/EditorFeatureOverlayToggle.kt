/*
 * Shows a bottom-bar button that turns rendering of the project's overlay on or off. init stores
 * the engine. bind finds the show/hide button and sends debounced clicks to toggleSlipcaseOverlay.
 * activate shows the button only when the project model has an overlay. A toggle flips
 * mOverlayVisible, refreshes the button and swaps the overlay render modes on the engine. The
 * visibility flag starts false and is kept across unbind.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import android.view.View
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorEngine
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar
import de.brilaro.cewe.applib.core.ui.views.editor.ImageButtonWithText
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.grendelppm.context.style.RenderMode

class EditorFeatureOverlayToggle : IEditorFeature {
    private val debounceLock = DebounceLock()

    lateinit var mEngine: EditorEngine
    var mButton: ImageButtonWithText? = null

    // default is overlays hidden
    private var mOverlayVisible = false

    override fun init(editingEngine: EditorEngine, context: Context) {
        mEngine = editingEngine
    }

    override fun bind(layout: View) {
        mButton = layout.findViewById<EditorBottombar>(R.id.case_editor_bottom_bar)
            .getButton(EditorBottombar.ButtonShorthand.SHOWHIDE)

        mButton?.setOnClickListener { v -> debounceLock.tryDebounced(500) { toggleSlipcaseOverlay() } }
    }

    override fun unbind() {
        mButton = null
    }

    override fun activate() {
        mButton?.let {
            // A null project model or a null mask-and-overlay area also leads to the INVISIBLE
            // branch.
            if (mEngine.mProjectModel?.getMaskAndOverlayArea()?.overlay != null) {

                // has overlays, then active
                it.visibility = View.VISIBLE

                // update button icon and label to the current state
                updateSlipcaseButton()
            } else {
                // does not have overlays, then hidden
                it.visibility = View.INVISIBLE
            }
        }
    }

    override fun deactivate() {
        // INVISIBLE keeps the button's space in the bar, unlike GONE in the rotation feature.
        mButton?.visibility = View.INVISIBLE
    }

    override fun requiredViews(): List<Int> {
        return listOf(
            R.id.case_editor_bottom_bar
        )
    }

    /**
     * When the overlay is visible, the button shows the "off" icon and the hide label. Otherwise
     * it shows the "on" icon and the show label. Without a bound button, nothing happens.
     */
    private fun updateSlipcaseButton() {
        val button = mButton ?: return

        if (mOverlayVisible) {
            button.setImageResource(R.drawable.ic_ico_slipcase_off)
            button.setText(button.context.getText(R.string.editor_hide_slipcase))
        } else {
            button.setImageResource(R.drawable.ic_ico_slipcase_on)
            button.setText(button.context.getText(R.string.editor_show_slipcase))
        }
    }

    private fun toggleSlipcaseOverlay() {
        mOverlayVisible = !mOverlayVisible
        updateSlipcaseButton()
        // Each branch adds one mode and removes the other, so the engine's modes change as a pair.
        if (mOverlayVisible) {
            mEngine.addRenderModes(RenderMode.ModesOverlay)
            mEngine.removeRenderModes(RenderMode.ModesOverlayHidden)
        } else {
            mEngine.removeRenderModes(RenderMode.ModesOverlay)
            mEngine.addRenderModes(RenderMode.ModesOverlayHidden)
        }
    }
}
