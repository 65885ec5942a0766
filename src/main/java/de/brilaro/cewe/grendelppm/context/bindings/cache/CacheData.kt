package de.brilaro.cewe.grendelppm.context.bindings.cache

import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d

/**
 * Basic interface for [CacheInputData] and [CacheBitmapData].
 */
sealed interface CacheData {
    /**
     * Deletes its held data.
     */
    fun delete()

    /**
     * Returns the actual size of the data
     */
    val bmpSize: vec2i

    /**
     * Returns the size from where this data was originated from
     */
    val originalSize: vec2i

    /**
     * Returns the region this data was originated from
     */
    val region: vec4d

    /**
     * Returns the revision identifier this data was created for.
     */
    val revision: Any?
}
