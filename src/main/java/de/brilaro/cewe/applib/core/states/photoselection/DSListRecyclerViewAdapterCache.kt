/*
 * Declares a cache of DTO lists per parent id, filled through a DataSourcePool with an optional
 * Manipulator that rewrites each list, and cleared by data source id.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

interface DSListRecyclerViewAdapterCache {
    interface Manipulator {
        fun manipulate(parent: Id, dtos: List<DTO>): List<DTO>
    }

    fun list(
        dataSourcePool: DataSourcePool,
        parent: Id,
        manipulator: Manipulator? = null
    ): List<DTO>

    fun clear(vararg dataSourceId: String)
}
