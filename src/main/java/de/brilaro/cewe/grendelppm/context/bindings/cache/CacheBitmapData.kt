package de.brilaro.cewe.grendelppm.context.bindings.cache

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d

/**
 * Represents a live [Bitmap] on the heap which still has to be uploaded to its [Input] representation.
 */
class CacheBitmapData(
    val bitmap: Bitmap,
    override val originalSize: vec2i,
    override val region: vec4d,
    override val revision: Any?
) : CacheData {
    /**
     * The size is read once, when the data is built, so it stays readable after the bitmap is
     * recycled.
     */
    override val bmpSize: vec2i = vec2i(bitmap.width, bitmap.height)
    override fun delete() {
        // Recycling is posted to the main looper instead of done inline, so delete may be called
        // from any thread.
        Handler(Looper.getMainLooper()).post {
            // delete bitmap
            bitmap.recycle()
        }
    }
}
