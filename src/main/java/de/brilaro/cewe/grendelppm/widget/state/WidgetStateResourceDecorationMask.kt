/*
 * Turns an area decoration's mask image into an alpha-only mask resource. It builds an inner image
 * resource state for the mask and wraps that state's decoder in a DecorationInputDecoder. The
 * wrapper passes size queries through unchanged and redraws each decoded bitmap through a colour
 * matrix into an ALPHA_8 bitmap.
 */
package de.brilaro.cewe.grendelppm.widget.state

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.wdyppm.v1.AreaDecoration

class WidgetStateResourceDecorationMask(private val areaDecoration: AreaDecoration) :
    WidgetStateResource {
    private val dsResource = WidgetStateResourceImage { areaDecoration.mask }

    override val id: String?
        get() = dsResource.id

    override lateinit var decoder: DecorationInputDecoder

    override fun build(buildContext: BuildContext) {
        dsResource.build(buildContext)
        //wrap the decoder into our effect components
        if (!this::decoder.isInitialized || decoder.imageDecoder != dsResource.decoder) {
            decoder = DecorationInputDecoder(dsResource.decoder)
        }
    }

    class DecorationInputDecoder(val imageDecoder: InputDecoder) : InputDecoder {
        private val colorFilterPaint: Paint

        init {
            val paint = Paint()
            // output alpha = source alpha minus source red
            paint.colorFilter = ColorMatrixColorFilter(
                floatArrayOf(
                    1f, 0f, 0f, 0f, 0f,
                    0f, 1f, 0f, 0f, 0f,
                    0f, 0f, 1f, 0f, 0f,
                    -1f, 0f, 0f, 1f, 0f
                )
            )
            colorFilterPaint = paint
        }

        @Throws(InterruptedException::class, InputDecoderException::class)
        override fun decodeSize(id: String) = imageDecoder.decodeSize(id)

        @Throws(InterruptedException::class, InputDecoderException::class)
        override fun decodeImage(id: String, size: vec2i): DecodedImage {
            val img = imageDecoder.decodeImage(id, size)
            val (bitmap, bitmapSize) = img
            // ALPHA_8 stores only alpha, so the colour rows of the matrix do not affect the
            // output.
            val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ALPHA_8)
            val canvas = Canvas(newBitmap)
            // An opaque white pixel (red 255, alpha 255) ends with alpha 0, and an opaque black
            // one ends with alpha 255.
            canvas.drawBitmap(bitmap, 0f, 0f, colorFilterPaint)
            // The size reported by the inner decoder is returned unchanged with the new bitmap.
            return DecodedImage(newBitmap, bitmapSize)

        }
    }

}
