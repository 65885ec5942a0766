package de.brilaro.cewe.grendelppm.context.bindings

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderResult
import de.brilaro.grendel.integration.Input
import java.util.concurrent.ConcurrentHashMap

/**
 * The ImmediateInputBindings decodes and converts all image resources immediately on demand within the current
 * thread and context. The discovered image dimensions or decoding errors are cached per id
 * in order to retrieve granular error feedback.
 */
class ImmediateInputBindings(private val inputDecoder: InputDecoder) : ContextInputBindingsWithErrorCache() {

    /**
     * Holds the discovered size or error for an id (aka urn or path). Works like statefully getOrPut.
     * There is a tiny possibility, that we decode the image size twice but thats okey for the simplification.
     */
    private var cache = ConcurrentHashMap<String, InputDecoderResult<vec2i>>()

    /**
     * Only failures are dropped, so the ids that failed are decoded again on their next request
     * while known sizes stay cached.
     */
    override fun resetRenderError() {
        cache.entries.removeAll { it.value is InputDecoderResult.Failure }
    }

    override val renderError: RenderError?
        get() = cache.mapNotNull { (key, value) ->
            when (value) {
                is InputDecoderResult.Success -> null
                is InputDecoderResult.Failure -> key to value.error
            }
        }.let { RenderError.fromErrorsOrNull(it) }

    private fun decodeSize(id: String): vec2i {
        // getOrPut on a ConcurrentHashMap can run the block twice for the same id under
        // contention; the result is the same, so only the work is wasted.
        val sizeOrErr = cache.getOrPut(id) {
            InputDecoderResult.runCatching { inputDecoder.decodeSize(id) }
        }
        // A cached Failure is rethrown on every call until resetRenderError removes it.
        return sizeOrErr.getOrThrow()
    }

    override fun getBitmapSize(id: String): vec2i {
        return try {
            decodeSize(id)
        } catch (e: InputDecoderException) {
            // A failed size becomes 1x1, so layout keeps going; the error stays reported through
            // getRenderError.
            vec2i(1, 1)
        }
    }

    private fun decodeImage(id: String, size: vec2i): DecodedImage {
        val originSize = decodeSize(id)

        // do not upscale
        val scaledTargetSize = if (size.x > originSize.x || size.y > originSize.y) {
            // If either axis exceeds the source, the whole source size is used, e.g. a request of
            // 4000x100 against 3000x2000 decodes at 3000x2000.
            originSize
        } else {
            size
        }

        return try {
            inputDecoder.decodeImage(id, scaledTargetSize)
        } catch (e: InputDecoderException) {
            // track this error, so that we can throw it precisely later
            cache[id] = InputDecoderResult.Failure(e)
            // The Failure overwrites a cached Success for this id, so later decodeSize calls throw
            // as well.
            throw e
        }
    }

    override fun getBitmap(id: String, outputSize: vec2d, region: vec4d): Input {
        // on a decoding error a dummy input is returned; the error itself is tracked in the cache
        // and reported through getRenderError
        val image = try {
            // ceil rounds up fractional sizes, e.g. 99.2x50.0 becomes 100x50.
            decodeImage(id, vec2i(outputSize.ceil()))
        } catch (e: InputDecoderException) {
            return dummyInput
        }

        try {
            return context.createInput(image.bitmap, vec4d())
        } finally {
            // The bitmap is recycled on the main looper after createInput has returned or thrown,
            // so the upload never reads a recycled bitmap.
            Handler(Looper.getMainLooper()).post {
                // delete bitmap
                image.bitmap.recycle()
            }
        }
    }

    /**
     * Built once and shared by all failing ids; a transparent 1x1 pixel renders nothing visible.
     */
    private val dummyInput by lazy {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0x00000000)
        context.createInput(bitmap, vec4d())
    }

    override fun delete() {
        cache.clear()
    }
}
