/*
 * Pairs a Selection, which decides for each area whether it is highlighted or editable, with a
 * list of theme attribute ids naming the active modes. The companion builds these lists and
 * combines them into preset modes that have no selection.
 */
package de.brilaro.cewe.grendelppm.context.style

import de.brilaro.cewe.grendelppm.R
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Markers

/**
 * The overall render mode is used to indicate what is rendered and how.
 */
data class RenderMode(val selection: Selection = Selection.AreaWithEditableInnerMatrix, val modes: List<Int> = ModesPreview) {
    companion object {
        //exports
        @JvmStatic
        val ModesPreview = listOf(R.attr.modePreview)
        @JvmStatic
        val ModesOverlay = listOf(R.attr.modeOverlayVisible)
        @JvmStatic
        val ModesOverlayHidden = listOf(R.attr.modeOverlayHidden)
        @JvmStatic
        val ModesEditor = listOf(R.attr.modeEditor)
        /**
         * Edit modes carry two attributes: edit selection plus the kind of grid interaction.
         */
        @JvmStatic
        val ModesEditRotate = listOf(R.attr.modeEditSelection, R.attr.modeGridRotate)
        @JvmStatic
        val ModesEditMove = listOf(R.attr.modeEditSelection, R.attr.modeGridMove)


        //convenience
        @JvmStatic
        val Preview = RenderMode(Selection.None, ModesPreview)
        /**
         * Concatenates the lists, giving the preview attribute followed by the visible-overlay
         * attribute.
         */
        @JvmStatic
        val PreviewWithOverlay = RenderMode(Selection.None, ModesPreview + ModesOverlay)
        @JvmStatic
        val PreviewWithOverlayHidden = RenderMode(Selection.None, ModesPreview + ModesOverlayHidden)
    }


    /**
     * Defines what should be highlighted or changeable in the actual template rendering
     */
    sealed class Selection {
        data class AreaWithId(val areaId: String) : Selection() {
            override fun isSelected(area: Area): Boolean = areaId == area.id
        }

        /**
         * An area is selected only if it has an AreaImage abstraction and its restrictions lack
         * FIXED_INNER_MATRIX; a non-image area is never selected.
         */
        object AreaWithEditableInnerMatrix : Selection() {
            // image areas whose inner matrix is not locked by a restriction
            override fun isSelected(area: Area): Boolean {
                if (area.hasAbstraction(AreaImage::class.java)) {
                    if (!area.markerHelper.restrictions.has(Markers.AreaRestrictionFlag.FIXED_INNER_MATRIX)) {
                        return true
                    }
                }
                return false
            }
        }

        object None : Selection()

        /**
         * None keeps this default, so it selects no area.
         */
        open fun isSelected(area: Area): Boolean = false
    }
}
