/*
 * Adapts the shared photo-selection fragment for the Google Photos navigator by putting a list
 * manipulator into the adapter config it inherits. The manipulator drops DTOs that
 * DTOPhotoSelectionFilter rejects. It sorts the rest with a comparator built from NameAsc and
 * DateDesc when the parent is the auto-backup Id, and from NameAsc and DateAsc for any other
 * parent.
 */
package de.brilaro.cewe.applib.core.states.photoselection.googlephotos

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConstants
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionFilter
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection

import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionGooglePhotos : FragmentDSPhotoSelection() {

    /**
     * Each call builds a new manipulator with no state of its own; only the parent Id passed to
     * manipulate decides the sort order.
     */
    private fun manipulator() = object : DSListRecyclerViewAdapterCache.Manipulator {
        override fun manipulate(parent: Id, dtos: List<DTO>): List<DTO> {
            return dtos
                .filter { DTOPhotoSelectionFilter.allowed(it) }
                .toMutableList()
                .also { list ->
                    if (parent == DSListRecyclerViewAdapterConstants.googlePhotosAutoBackup()) {
                        list.sortWith(
                            DTOPhotoSelctionComparator(
                                DTOPhotoSelctionComparator.Sorting.NameAsc,
                                DTOPhotoSelctionComparator.Sorting.DateDesc
                            )
                        )
                    } else {
                        list.sortWith(
                            DTOPhotoSelctionComparator(
                                DTOPhotoSelctionComparator.Sorting.NameAsc,
                                DTOPhotoSelctionComparator.Sorting.DateAsc
                            )
                        )
                    }
                }
        }
    }

    override fun getAdapterConfig(
        pool: DataSourcePool,
        parent: Id,
        cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        // The base config keeps all its other settings, and only the manipulator is replaced, so
        // this assignment must come after super returns.
        val config =  super.getAdapterConfig(pool, parent, cache)
        config.manipulator = manipulator()
        return config
    }
}
