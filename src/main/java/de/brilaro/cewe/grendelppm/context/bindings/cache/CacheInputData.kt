package de.brilaro.cewe.grendelppm.context.bindings.cache

import android.graphics.Bitmap
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.grendel.Context
import de.brilaro.grendel.integration.Input

/**
 * Represents a bitmap uploaded to the renderer as an [Input].
 */
class CacheInputData(
    val input: Input,
    override val bmpSize: vec2i,
    override val originalSize: vec2i,
    override val region: vec4d,
    override val revision: Any?
) : CacheData {
    override fun delete() {
        input.delete()
    }

    companion object {
        /**
         * Uploads the bitmap in the given (current) context.
         */
        fun fromBitmap(context: Context, bitmap: Bitmap, originalSize: vec2i, region: vec4d, revision: Any?): CacheInputData =
            CacheInputData(context.createInput(bitmap, region), vec2i(bitmap.width, bitmap.height), originalSize, region, revision)
    }
}
