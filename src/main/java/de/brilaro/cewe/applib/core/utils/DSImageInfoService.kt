/*
 * Looks up image info for data-source ids through an LRU executor backed by an in-memory HashMap,
 * computing misses with getImageInfo. That lookup reads the cached DTO, refreshes the id on error,
 * and decodes the image only when the DTO lacks an image info abstraction.
 */
package de.brilaro.cewe.applib.core.utils

import com.brilaro.wdg.ImageInfo

import de.brilaro.lru_executor.LRUExecutor

import std.datasource.DSHandle
import std.datasource.abstractions.dao.Id
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.ds.DTImageInfo
import de.brilaro.wdg.android.AndroidGraphics
import std.datasource.DTO
import std.datasource.VFS
import std.datasource.implementations.DataSourceCache

/**
 * Service for getting Image Info from the datastore.
 * By using Cache function.
 *
 */
class DSImageInfoService(pool: DSHandle) : LRUExecutor<Id, ImageInfo>(object : LRUExecutor.Bindings<Id, ImageInfo> {

  private val runtimeCache = HashMap<Id, ImageInfo>()

  override fun compute(key: Id): ImageInfo {
    return pool.getImageInfo(key)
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

  /**
   * Every entry reports a size of 0, whatever it holds.
   */
  override fun valueSize(obj: ImageInfo): Long {
    return 0
  }

}) {

  fun getFromCacheOrNull(key: Id): ImageInfo? {
    return cache.get(key)
  }
}

fun DSHandle.getImageInfo(resId: Id): ImageInfo {
    return DataSourceCache.getDTO(
        VFS.getCache(),
        this,
        resId
    ).flatMapErr {
        // On an error from the cached lookup, the id is updated in the cache and that result is
        // used instead; any remaining error is thrown as its cause.
        DataSourceCache.updateId(
            VFS.getCache(),
            this,
            resId
        )
    }.getOrThrowCause { it }.let {
        // Without an image info abstraction, the decoded result is returned directly from
        // getImageInfo.
        it.getImageInfoOrNull() ?: return decodeImageInfoAndPutIntoCache(this, resId)
    }
}

private fun DTO.getImageInfoOrNull(): ImageInfo? {
    return getAbstraction(DTImageInfo::class.java).getOrNull()?.value
}

private fun decodeImageInfoAndPutIntoCache(handle: DSHandle, id: Id): ImageInfo {
    return UtilBitmap.decodeInfo(
        AndroidGraphics.getInstance(),
        handle,
        id
    ).getOrThrowCause { it }

}

/**
 * Returns camera zoom factor from exif info. If null then no zoom.
 */
fun ImageInfo.getDigitalZoom(): Float {
    // A missing exif or zoom, or a zoom of 0 or below, yields 1; a zoom of 2 yields 2f.
    return exif?.digitalZoom()?.takeIf { it > 0 }?.toFloat() ?: 1f
}
