/*
 * Camera variant of the data-source photo selection fragment, which changes only how listings are
 * sorted. It takes the base adapter configuration and swaps in a manipulator that orders both
 * folders and files by descending date. Everything else, including pool access, caching and the
 * parent id, comes unchanged from the base.
 */
package de.brilaro.cewe.applib.core.states.photoselection.camera

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionCamera : FragmentDSPhotoSelection() {

    override fun getAdapterConfig(
        pool: DataSourcePool,
        parent: Id,
        cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        val config =  super.getAdapterConfig(pool, parent, cache)
        // The manipulator is replaced, not wrapped, so any manipulator set by the base
        // configuration is dropped for this screen.
        config.manipulator = DTOPhotoSelectionManipulator(folderSorting = DTOPhotoSelctionComparator.Sorting.DateDesc, fileSorting = DTOPhotoSelctionComparator.Sorting.DateDesc)
        return config
    }


}
