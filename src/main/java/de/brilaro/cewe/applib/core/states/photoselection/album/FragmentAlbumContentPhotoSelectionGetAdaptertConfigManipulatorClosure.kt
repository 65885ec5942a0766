package de.brilaro.cewe.applib.core.states.photoselection.album

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConstants
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionFilter

import std.datasource.DTO
import std.datasource.abstractions.dao.Id

/**
 * Filters and sorts one album's entries with the photo selection filter and comparator.
 */
class FragmentAlbumContentPhotoSelectionGetAdaptertConfigManipulatorClosure internal constructor() : DSListRecyclerViewAdapterCache.Manipulator {
    /**
     * Returns a new list and never changes the input. An empty input gives an empty list.
     */
    override fun manipulate(parent: Id, dtos: List<DTO>): List<DTO> {
        val copy = mutableListOf<DTO>()

        // reduce to those which are allowed
        for (dto in dtos) {
            if (DTOPhotoSelectionFilter.allowed(dto)) {
                copy.add(dto)
            }
        }

        // sort by name descending; date descending (newest first) for the camera folder, else date ascending
        val cpy = copy.toMutableList()
        // Only the camera folder gets newest-first ordering, as a tie-breaker after the name.
        if (parent == DSListRecyclerViewAdapterConstants.cameraFolder()) {
            cpy.sortWith(DTOPhotoSelctionComparator(DTOPhotoSelctionComparator.Sorting.NameDesc, DTOPhotoSelctionComparator.Sorting.DateDesc))
        } else {
            cpy.sortWith(DTOPhotoSelctionComparator(DTOPhotoSelctionComparator.Sorting.NameDesc, DTOPhotoSelctionComparator.Sorting.DateAsc))
        }

        return cpy
    }
}
