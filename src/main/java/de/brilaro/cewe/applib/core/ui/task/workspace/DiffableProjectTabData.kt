/*
 * Wraps one row of a project tab for a diffing list: a view type, an optional DTO and an online
 * flag. isSameItem decides identity from type and DTO, and isSameContent adds the flag on top.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback

import std.datasource.DTO

class DiffableProjectTabData(val type: ViewType, val dto: DTO?, val onlineAvailable: Boolean) : DiffableItemCallback.DiffableItem {

    enum class ViewType {
        PROJECT,
        CMP_PROMPT,
        CMP_INFO,
        IMPORT_PROMPT
    }

    override fun isSameItem(other: DiffableItemCallback.DiffableItem): Boolean {
        if (other !is DiffableProjectTabData) {
            return false
        }

        // Rows with different types are never the same item, whatever their DTOs are.
        if (type != other.type) {
            return false
        }

        // Two null DTOs match, so two CMP_PROMPT rows without data are the same item, but a
        // PROJECT row with a DTO never matches one without.
        return if (dto == null && other.dto == null) {
            true
        } else if (dto != null && other.dto != null) {
            dto == other.dto
        } else {
            false
        }
    }

    override fun isSameContent(other: DiffableItemCallback.DiffableItem): Boolean {
        if (!isSameItem(other)) {
            return false
        }

        // The cast cannot fail here, because isSameItem is true only for DiffableProjectTabData.
        return onlineAvailable == (other as DiffableProjectTabData).onlineAvailable
    }
}
