/*
 * Reuses the base photo-selection fragment's adapter configuration and replaces only its
 * manipulator. The Dropbox listing is therefore ordered by a DTOPhotoSelectionManipulator that
 * gets NameAsc for both of its sorting arguments.
 */
package de.brilaro.cewe.applib.core.states.photoselection.dropbox

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionDropbox: FragmentDSPhotoSelection() {

    override fun getAdapterConfig(pool: DataSourcePool, parent: Id,
                                  cache: DSListRecyclerViewAdapterCache): DSListRecyclerViewAdapterConfig {
        // Starting from the superclass config keeps the pool, parent and cache wiring intact; only
        // the manipulator is overwritten.
        val adapterConfig = super.getAdapterConfig(pool, parent, cache)
        adapterConfig.manipulator = DTOPhotoSelectionManipulator(DTOPhotoSelctionComparator.Sorting.NameAsc, DTOPhotoSelctionComparator.Sorting.NameAsc)
        return adapterConfig
    }


}
