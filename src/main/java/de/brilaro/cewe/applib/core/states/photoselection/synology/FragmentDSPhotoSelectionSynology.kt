/*
 * Photo-selection fragment that reuses the base class's adapter configuration and changes only how
 * folders and files are ordered in the list.
 */
package de.brilaro.cewe.applib.core.states.photoselection.synology

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionSynology : FragmentDSPhotoSelection() {

    override fun getAdapterConfig(pool: DataSourcePool, parent: Id, cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        // The parent's configuration is built first and then changed in place by apply, and only
        // its manipulator is replaced. Folders sort by name ascending and files by date ascending,
        // which combines the folder order of the SMB fragment with the file order of the sharing
        // fragment.
        return super.getAdapterConfig(pool, parent, cache).apply {
            manipulator = DTOPhotoSelectionManipulator(
                    folderSorting = DTOPhotoSelctionComparator.Sorting.NameAsc,
                    fileSorting = DTOPhotoSelctionComparator.Sorting.DateAsc
            )
        }
    }
}
