/*
 * Bundles what a photo selection list needs: the pool and parent to list, the cache strategy, a
 * showPositions flag, the post-processing manipulator and the grouping logic.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

data class DSListRecyclerViewAdapterConfig(
    var pool: DataSourcePool,
    var parent: Id,
    var cache: DSListRecyclerViewAdapterCache,
    var showPositions: Boolean = false,
    var manipulator: DSListRecyclerViewAdapterCache.Manipulator = object : DSListRecyclerViewAdapterCache.Manipulator {
        /**
         * The default keeps only entries DTOPhotoSelectionFilter allows and sorts them with
         * DTOPhotoSelctionComparator, returning a new list and leaving the input unchanged.
         */
        override fun manipulate(parent: Id, dtos: List<DTO>): List<DTO> {

            //filter with DTOPhotoSelectionFilter
            val res = dtos.filter { DTOPhotoSelectionFilter.allowed(it) }.toMutableList()

            //sort with DTOPhotoSelctionComparator
            res.sortWith(DTOPhotoSelctionComparator())

            return res
        }
    },
    var grouping: DSListRecyclerViewAdapterGrouping.Logic<DTO> = DTOGroupingNone()
)
