package de.brilaro.cewe.applib.core.utils

import com.brilaro.wdg.ImageInfo
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.ds.DTImageInfo
import de.brilaro.wdg.android.AndroidGraphics
import std.datasource.DSHandle
import std.datasource.DTO
import std.datasource.VFS
import std.datasource.abstractions.dao.Id
import std.datasource.implementations.DataSourceCache

/**
 * Reads the image info from the datasource cache, refreshing the cache entry for this id when the
 * first lookup fails; any remaining error is thrown.
 */
fun DSHandle.getImageInfo(resId: Id): ImageInfo {
    return DataSourceCache.getDTO(
        VFS.getCache(),
        this,
        resId
    ).flatMapErr {
        DataSourceCache.updateId(
            VFS.getCache(),
            this,
            resId
        )
    }.getOrThrowCause { it }.let {
        // When the cached entry carries no DTImageInfo abstraction, the info is decoded from the
        // resource itself.
        it.getImageInfoOrNull() ?: return decodeImageInfoAndPutIntoCache(this, resId)
    }
}

private fun DTO.getImageInfoOrNull(): ImageInfo? {
    return getAbstraction(DTImageInfo::class.java).getOrNull()?.value
}

/**
 * Despite the name, this only decodes the info; nothing here writes it back to the cache, so each
 * miss decodes again.
 */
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
    // Zero or negative zoom values are treated as absent, so the result is always at least a
    // positive factor, defaulting to 1.
    return exif?.digitalZoom()?.takeIf { it > 0 }?.toFloat() ?: 1f
}
