/*
 * Takes the base photo-selection fragment's adapter configuration and replaces only its
 * manipulator. SD-card listings therefore get their own ordering, while the pool, parent and cache
 * handling stay as the base class builds them.
 */
package de.brilaro.cewe.applib.core.states.photoselection.sdcard

import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelctionComparator
import de.brilaro.cewe.applib.core.states.photoselection.DTOPhotoSelectionManipulator
import de.brilaro.cewe.applib.core.states.photoselection.ds.FragmentDSPhotoSelection

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class FragmentDSPhotoSelectionSDCard : FragmentDSPhotoSelection() {
    override fun getAdapterConfig(
        pool: DataSourcePool,
        parent: Id,
        cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        val cfg =
            super.getAdapterConfig(
                pool,
                parent,
                cache
            )
        // Two sorting keys are passed, name ascending and then date descending;
        // DTOPhotoSelectionManipulator decides how it combines them.
        cfg.manipulator = DTOPhotoSelectionManipulator(
            DTOPhotoSelctionComparator.Sorting.NameAsc,
            DTOPhotoSelctionComparator.Sorting.DateDesc
        )
        return cfg
    }
}
