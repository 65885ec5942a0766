/*
 * Photo-selection fragment for sharing sources that keeps the base class's list adapter setup and
 * changes only the order in which entries are listed.
 */
package de.brilaro.cewe.applib.core.states.photoselection.sharing

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionSharing : FragmentDSPhotoSelection() {

    override fun getAdapterConfig(pool: DataSourcePool, parent: Id, cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        // The base configuration is built first and then changed in place by apply, so all other
        // settings stay as the parent set them. Only the manipulator is replaced: files sort by
        // date ascending, and folder sorting keeps the manipulator's default because it is not
        // passed.
        return super.getAdapterConfig(pool, parent, cache).apply {
            manipulator = DTOPhotoSelectionManipulator(
                    fileSorting = DTOPhotoSelctionComparator.Sorting.DateAsc
            )
        }
    }
}
