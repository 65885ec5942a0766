package de.brilaro.cewe.applib.core.states.photoselection

import de.brilaro.android.sourcemanager.SM
import de.brilaro.core.concurrent.Interrupt
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.LoggerFactory
import std.datasource.DS
import std.datasource.DTO
import std.datasource.DataSource
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id
import std.datasource.implementations.DataSourceCache

/**
 * Keeps one list cache per data source id, keyed by parent Id, so a login change can drop a whole
 * source at once.
 */
object DSListRecyclerViewAdapterCacheInMemory : DSListRecyclerViewAdapterCache {
    private val cache = ConcurrentHashMap<String, ConcurrentHashMap<Id, List<DTO>>>()

    // drops the cached lists of a data source whenever its login status changes
    private val listener = SM.get().registerOnLoginStatusChangedListener { source, loggedIn ->
        source.dataSource?.id?.let { clear(it) }
    }


    fun getOrCreateCache(dataSourceId: String) =
        cache.getOrPut(dataSourceId) { ConcurrentHashMap() }


    override fun list(pool: DataSourcePool, parent: Id, manipulator: DSListRecyclerViewAdapterCache.Manipulator?): List<DTO> {
        val dataSourceId = parent.dataSourceId
        val memCache = getOrCreateCache(dataSourceId)

        // The query runs only on a miss; if it throws or is interrupted nothing is stored, so the
        // next call retries.
        var list = memCache.getOrPut(parent) {
            //query dtos
            val res = DS.list(pool, parent)

            Interrupt.check() // exit on interrupt, mainly because google photos just exits and returns a partial result without any error hints

            res.get()
        }

        //reuse dtos from the pool's cache data source, storing the ones it does not have yet
        val simpleCustomDbDataSource = pool.cache.asNullable()
        if (simpleCustomDbDataSource != null && simpleCustomDbDataSource is DataSource) {
            if (DSListRecyclerViewAdapterConstants.useDTOCache(parent)) {
                // Only the returned list is rebuilt with the cached DTOs; the list stored in
                // memory keeps the originally queried objects.
                list = list.map {
                    DataSourceCache.getDTO(simpleCustomDbDataSource, it.get(
                        DTId::class.java).get() as Id).getOrNull() ?: kotlin.run {
                        DataSourceCache.putDTO(simpleCustomDbDataSource, it, false)
                        it
                    }

                }
            }
        }


        // The manipulator result is never cached, so filtering and sorting run again on every
        // call.
        manipulator?.manipulate(parent, list)?.let {
            list = it
        }

        return list
    }

    override fun clear(vararg dataSourceId: String) {
        LoggerFactory.getLogger(DSListRecyclerViewAdapterCacheInMemory::class.java).debug("Clearing cache.")
        // An empty vararg clears every data source, not none of them.
        if (dataSourceId.isEmpty()) {
            cache.clear()
        } else {
            dataSourceId.forEach { cache.remove(it) }
        }
    }
}
