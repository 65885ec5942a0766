/*
 * Lists a parent's children by calling DS.list on every call and keeps nothing between calls, so
 * clear has nothing to drop.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import std.datasource.DS
import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

object DSListRecyclerViewAdapterCacheNone : DSListRecyclerViewAdapterCache {
    override fun list(pool: DataSourcePool, parent: Id, manipulator: DSListRecyclerViewAdapterCache.Manipulator?): List<DTO> {
        var res = DS.list(pool, parent)
        // Without a manipulator, or when it returns null, the unmodified query result is returned.
        return manipulator?.manipulate(parent, res.get()) ?: res.get()
    }

    override fun clear(vararg dataSourceId: String) {
        //we have no cache, so do nothing
    }
}
