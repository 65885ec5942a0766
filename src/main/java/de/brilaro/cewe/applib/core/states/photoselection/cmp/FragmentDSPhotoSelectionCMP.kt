/*
 * Cloud photo selection fragment that filters and sorts each listing according to the subtree
 * being browsed. The base class builds the adapter configuration, and this class only swaps in its
 * own manipulator. For each parent, the manipulator drops the entries that DTOPhotoSelectionFilter
 * rejects. It then sorts what is left by a rule chosen from the parent's path.
 */
package de.brilaro.cewe.applib.core.states.photoselection.cmp

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionFilter
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos
import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionCMP : FragmentDSPhotoSelection() {

    /**
     * A new manipulator is built on each getAdapterConfig call; it holds no state between calls.
     */
    private fun manipulator() = object : DSListRecyclerViewAdapterCache.Manipulator {
        override fun manipulate(parent: Id, dtos: List<DTO>): List<DTO> {
            val out = dtos.filter { DTOPhotoSelectionFilter.allowed(it) }
            // Copies the filtered result into a mutable list, since sortWith sorts in place.
            val out2 = out.toMutableList()
            // Prefix match on the path, so the event root and every folder below it get this
            // order: date-descending, then date-ascending.
            if (parent.toPath().startsWith(DataSourceCeweMyPhotos.EVENT_ID.toPath())) {
                out2.sortWith(
                    DTOPhotoSelctionComparator(
                        DTOPhotoSelctionComparator.Sorting.DateDesc,
                        DTOPhotoSelctionComparator.Sorting.DateAsc
                    )
                )
            } else if (parent.toPath().startsWith(DataSourceCeweMyPhotos.COLLECTIONS_ID.toPath())) {
                out2.sortWith(
                    DTOPhotoSelctionComparator(
                        DTOPhotoSelctionComparator.Sorting.NameAsc,
                        DTOPhotoSelctionComparator.Sorting.DateAsc
                    )
                )
            } else {
                out2.sortWith(
                    DTOPhotoSelctionComparator(
                        folderSorting = DTOPhotoSelctionComparator.Sorting.DateDesc,
                        fileSorting = DTOPhotoSelctionComparator.Sorting.DateDesc
                    )
                )
            }
            return out2
        }
    }

    override fun getAdapterConfig(
        pool: DataSourcePool,
        parent: Id,
        cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        val config = super.getAdapterConfig(pool, parent, cache)
        config.manipulator = manipulator()
        return config
    }

}
