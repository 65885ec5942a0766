/*
 * Photo selection fragment that keeps the base fragment's adapter configuration and only swaps in
 * a manipulator ordering entries by name ascending, then date ascending.
 */
package de.brilaro.cewe.applib.core.states.photoselection.adobecc

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionAdobeCC : FragmentDSPhotoSelection() {

    override fun getAdapterConfig(pool: DataSourcePool, parent: Id, cache: DSListRecyclerViewAdapterCache): DSListRecyclerViewAdapterConfig {
        val config = super.getAdapterConfig(pool, parent, cache)
        // The manipulator set here replaces whatever manipulator the base configuration already
        // carried, while the rest of that configuration stays as built.
        config.manipulator = DTOPhotoSelectionManipulator(DTOPhotoSelctionComparator.Sorting.NameAsc, DTOPhotoSelctionComparator.Sorting.DateAsc)
        return config
    }
}
