/*
 * Album list fragment that reuses the data source photo selection fragment and only changes the
 * ordering to name ascending, then date ascending. Album contents are sorted by name descending
 * instead.
 */
package de.brilaro.cewe.applib.core.states.photoselection.album

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentAlbumPhotoSelection : FragmentDSPhotoSelection() {

    override fun getAdapterConfig(pool: DataSourcePool, parent: Id, cache: DSListRecyclerViewAdapterCache): DSListRecyclerViewAdapterConfig {
        val config = super.getAdapterConfig(pool, parent, cache)
        // Overwrites the manipulator from the base configuration and keeps its other settings.
        config.manipulator = DTOPhotoSelectionManipulator(DTOPhotoSelctionComparator.Sorting.NameAsc, DTOPhotoSelctionComparator.Sorting.DateAsc)
        return config
    }
}
