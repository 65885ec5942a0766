/*
 * Photo-selection fragment for SMB sources that reuses the base class's adapter configuration and
 * changes only how folders and files are ordered.
 */
package de.brilaro.cewe.applib.core.states.photoselection.smb

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionSMB : FragmentDSPhotoSelection() {

    override fun getAdapterConfig(pool: DataSourcePool, parent: Id, cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        // The parent's configuration is built first and then changed in place by apply, and only
        // its manipulator is swapped. Folders and files both sort by name ascending, unlike the
        // sharing fragment, which orders files by date.
        return super.getAdapterConfig(pool, parent, cache).apply {
            manipulator = DTOPhotoSelectionManipulator(
                    folderSorting = DTOPhotoSelctionComparator.Sorting.NameAsc,
                    fileSorting = DTOPhotoSelctionComparator.Sorting.NameAsc
            )
        }
    }
}
