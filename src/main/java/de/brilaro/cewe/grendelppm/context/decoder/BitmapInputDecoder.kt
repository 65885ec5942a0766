/*
 * Reads image sizes and decodes bitmaps from the data source pool, with an optional center crop to
 * a fixed aspect ratio. decodeSize takes the rotated dimensions of the image and, when a crop is
 * set, reports the size of the cropped part. decodeImage decodes a bitmap large enough that the
 * cropped center covers the requested size, then cuts out that center. Both run inside
 * InputDecoderException.call with a message that names the id.
 */
package de.brilaro.cewe.grendelppm.context.decoder

import android.graphics.Bitmap
import com.brilaro.wdg.Scale
import com.brilaro.wdg.UtilBitmap
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.decoder.model.DataSourcePoolProvider
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.wdg.android.AndroidBitmap
import de.brilaro.wdg.android.AndroidGraphics
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id

/**
 * Decodes images of the data source pool (ids given as json) into bitmaps, optionally cropped.
 *
 * @param verifyInput whether the size of an image is read from the image itself rather than from
 *                    the cached image information
 */
open class BitmapInputDecoder(
    override val dsp: DataSourcePool,
    val verifyInput: Boolean,
    private val crop: BitmapCropCenter? = null
) : InputDecoder, DataSourcePoolProvider {

    @Throws(InterruptedException::class, InputDecoderException::class)
    override fun decodeSize(id: String): vec2i = InputDecoderException.call({ "Failed to read the size of $id" }) {
        val dsId = Id.parse(id).get()
        // The pool's own cache is used when it has one, otherwise the global VFS cache.
        val cache = dsp.cache.asNullable() ?: VFS.getCache()
        val dim = UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(), dsp, dsId, cache, verifyInput)
            .getOrThrowCause<Throwable> { it }
        val size = vec2i(dim.width, dim.height)
        // Without a crop the full rotated size is returned unchanged.
        crop?.croppedSize(size) ?: size
    }

    @Throws(InterruptedException::class, InputDecoderException::class)
    override fun decodeImage(id: String, size: vec2i): DecodedImage = InputDecoderException.call({ "Failed to decode $id in ${size.x} x ${size.y}" }) {
        // decodeSize may be overridden, and with a crop it already gives the cropped size, so
        // originalSize describes the part that is shown.
        val originalSize = decodeSize(id)
        val dsId = Id.parse(id).get()
        // with a crop the requested size applies to the cropped part
        val targetSize = crop?.let {
            val dim = UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(), dsp, dsId, dsp.cache.asNullable() ?: VFS.getCache(), verifyInput)
                .getOrThrowCause<Throwable> { it }
            val full = vec2i(dim.width, dim.height)
            // The larger of the two factors scales the full image so that both sides reach the
            // request, so the centered crop still covers it. Example: a 4000 x 3000 image with a
            // 1000 x 1000 request gives max(0.25, 0.333), a target of 1333 x 1000, which a crop
            // with aspect 1.0 cuts to 1000 x 1000. maxOf(1, ...) keeps each side at least one
            // pixel.
            val factor = maxOf(size.x.toDouble() / full.x, size.y.toDouble() / full.y)
            vec2i(maxOf(1, (factor * full.x).toInt()), maxOf(1, (factor * full.y).toInt()))
        } ?: size
        val bmp = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), dsp, dsId, Scale.scaleToFitInside(targetSize.x, targetSize.y))
            .getOrThrowCause<Throwable> { it }
        // The interruption check sits between the costly decode and the conversion, so a cancelled
        // load stops before building the Android bitmap.
        Interrupt.check()
        var bitmap = AndroidBitmap.createAndroidBitmap(bmp).platformBitmap
        crop?.let { bitmap = it.apply(bitmap) }
        DecodedImage(bitmap, originalSize)
    }

    /**
     * Crops the center of the bitmap to the given aspect ratio (width / height).
     */
    class BitmapCropCenter(val aspect: Double) {
        fun croppedSize(size: vec2i): vec2i =
            if (size.x.toDouble() / size.y > aspect) {
                vec2i(maxOf(1, (size.y * aspect).toInt()), size.y)
            } else {
                vec2i(size.x, maxOf(1, (size.x / aspect).toInt()))
            }

        fun apply(bitmap: Bitmap): Bitmap {
            val target = croppedSize(vec2i(bitmap.width, bitmap.height))
            // When no cut is needed, the same bitmap is returned without a copy.
            if (target.x == bitmap.width && target.y == bitmap.height) {
                return bitmap
            }
            // The offsets halve the cut on each axis. Example: cutting 4000 x 3000 down to 3000 x
            // 3000 starts at x = 500.
            return Bitmap.createBitmap(bitmap, (bitmap.width - target.x) / 2, (bitmap.height - target.y) / 2, target.x, target.y)
        }
    }
}
