/*
 * Decides whether an area's size is acceptable. Only areas whose parent subgroup id is editable
 * are measured; a missing parent subgroup or any other subgroup passes.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.SubGroupCategory

object AreaSizeCheck {
    private const val MINIMUM_SIZE_10TH_MM = 10f // area size is stored as 10th of milimeters

    @JvmStatic
    fun isValid(area: Area): Boolean {
        val parentId = area.parentSubGroup?.id
        if (parentId == null || !parentId.`is`(SubGroupCategory.EDITABLE)) return true
        // Both sides must be finite and at least 10, so a width of 9.5 or NaN fails.
        return isValidSize(area.width) && isValidSize(area.height)
    }

    private fun isValidSize(size: Float): Boolean =
        size.isFinite() && size >= MINIMUM_SIZE_10TH_MM
}
