/*
 * Prepares listings for the recycler adapter cache by dropping entries that
 * DTOPhotoSelectionFilter rejects. It then orders the rest with a comparator built from the two
 * configured Sorting values.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import std.datasource.DTO
import std.datasource.abstractions.dao.Id

/**
 * Keeps only images and folders and sorts them with [DTOPhotoSelctionComparator].
 */
class DTOPhotoSelectionManipulator(
    private val folderSorting: DTOPhotoSelctionComparator.Sorting = DTOPhotoSelctionComparator.Sorting.DateAsc,
    private val fileSorting: DTOPhotoSelctionComparator.Sorting = DTOPhotoSelctionComparator.Sorting.DateAsc,
) : DSListRecyclerViewAdapterCache.Manipulator {
    override fun manipulate(parent: Id, dtos: List<DTO>): List<DTO> {
        // filter builds a new list, so sorting in place never reorders the caller's dtos.
        val filtered = dtos.filter(DTOPhotoSelectionFilter.Companion::allowed).toMutableList()
        filtered.sortWith(
            DTOPhotoSelctionComparator(
                folderSorting = folderSorting,
                fileSorting = fileSorting,
            )
        )
        return filtered
    }
}
