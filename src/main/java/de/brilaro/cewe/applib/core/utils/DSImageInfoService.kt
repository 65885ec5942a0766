package de.brilaro.cewe.applib.core.utils

import com.brilaro.wdg.ImageInfo

import de.brilaro.lru_executor.LRUExecutor

import std.datasource.DSHandle
import std.datasource.abstractions.dao.Id

/**
 * Service for getting Image Info from the datastore.
 * By using Cache function.
 *
 */
class DSImageInfoService(pool: DSHandle) : LRUExecutor<Id, ImageInfo>(object : LRUExecutor.Bindings<Id, ImageInfo> {

  /**
   * A plain HashMap with no locking; concurrent access relies on how LRUExecutor calls these
   * bindings.
   */
  private val runtimeCache = HashMap<Id, ImageInfo>()

  override fun compute(key: Id): ImageInfo {
    return getImageInfo(pool, key)
  }

  override fun exists(key: Id): Boolean {
    return runtimeCache.containsKey(key)
  }

  override fun read(key: Id): ImageInfo? {
    return runtimeCache[key]
  }

  override fun write(key: Id, obj: ImageInfo) {
    return runtimeCache.set(key, obj)
  }

  override fun remove(key: Id) {
    runtimeCache.remove(key)
  }

  override fun valueSize(obj: ImageInfo): Long {
    // Every entry reports size zero, so no size limit applies to these entries.
    return 0
  }

}) {

  fun getFromCacheOrNull(key: Id): ImageInfo? {
    // Only reads what is cached and never computes, so it returns null on a miss.
    return cache.get(key)
  }
}
