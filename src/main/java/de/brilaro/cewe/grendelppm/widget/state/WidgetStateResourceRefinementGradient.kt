/*
 * Supplies an image resource that fills an area's rectangle with a repeating refinement gradient.
 * build() refreshes the rect and refinement states, collects the refinement type, rect size and
 * gradient pattern size into a revision, and replaces the GradientDecoder only when that revision
 * changed. The decoder always reports a fixed origin size and renders by filling the rect with a
 * shader-based gradient, scaled onto the output bitmap. build() must run before id or revision are
 * read, because both read the lateinit decoder.
 */
package de.brilaro.cewe.grendelppm.widget.state

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.util.bmpSizeOfFitInside
import de.brilaro.cewe.wdyppm.v1.RefinementColors
import de.brilaro.cewe.wdyppm.v1.RefinementType

/**
 * Use shaders to repeat the gradient.
 */
open class WidgetStateResourceRefinementGradient(
    private val areaId: String,
    private val rect: WidgetStateRectGradient,
    private val refinement: WidgetStateRefinement
) :
    WidgetStateResource {

    companion object {
        const val ID_SUFFIX = "_refinementGradient"
        /**
         * Reported as the origin size by both decodeSize and decodeImage, whatever the rect size
         * is.
         */
        private val defaultOriginSize = vec2i(10_000, 10_000)
    }

    override lateinit var decoder: GradientDecoder

    override val id: String?
        get() {
            // A NONE refinement yields a null id, meaning there is no resource; otherwise the id
            // is areaId, a comma, then ID_SUFFIX.
            return if (decoder.revision.refinementType == RefinementType.NONE) {
                null
            } else {
                "$areaId,$ID_SUFFIX"
            }
        }

    override val revision: Any?
        get() {
            return decoder.revision
        }

    class GradientDecoder(val revision: RefinementResourceRevision) : InputDecoder {

        /**
         * Lazy, so the Paint and its shader are built once per decoder, which means once per
         * distinct revision.
         */
        private val refinementPaint by lazy {
            Paint().also { paint ->
                paint.isAntiAlias = true
                val refinementColors = RefinementColors.getRefinementColors(revision.refinementType)

                // The gradient runs diagonally from the origin to the pattern size, with colors
                // evenly spaced (null positions), and repeats past that span; its coordinates are
                // in rect units because the canvas is scaled before drawing.
                paint.shader = LinearGradient(
                    0f, 0f,
                    revision.gradientPatternSize.x.toFloat(),
                    revision.gradientPatternSize.y.toFloat(),
                    refinementColors, null, Shader.TileMode.REPEAT
                )
            }
        }

        override fun decodeSize(id: String): vec2i {
            return defaultOriginSize
        }

        override fun decodeImage(id: String, size: vec2i): DecodedImage {
            val canvasSize = bmpSizeOfFitInside(revision.rectSize.x, revision.rectSize.y, size.x, size.y)
            val bitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)
            // Per-axis factor from rect units to bitmap pixels, so drawing the rect at its own
            // size fills the bitmap.
            val scale = canvasSize.div(revision.rectSize)
            val saveCount = canvas.save()
            canvas.scale(scale.x.toFloat(), scale.y.toFloat(), 0f, 0f)
            try {
                canvas.drawRect(
                    0f, 0f,
                    revision.rectSize.x.toFloat(),
                    revision.rectSize.y.toFloat(),
                    refinementPaint
                )
            } finally {
                // Undoes the scale even if drawRect throws.
                canvas.restoreToCount(saveCount)
            }
            return DecodedImage(bitmap, defaultOriginSize)
        }
    }


    /**
     * Scratch revision that is mutated on every build; a copy is handed to the decoder so that
     * later mutations cannot alter the decoder's revision and break the change check.
     */
    private var tmpRevision = RefinementResourceRevision()

    data class RefinementResourceRevision(
        var refinementType: RefinementType = RefinementType.NONE,
        var rectSize: vec2d = vec2d(),
        var gradientPatternSize: vec2d = vec2d()
    )

    override fun build(buildContext: BuildContext) {
        rect.build(buildContext)
        refinement.build(buildContext)

        tmpRevision.refinementType = refinement.refinementType
        tmpRevision.rectSize = rect.bounds.rectSize()
        tmpRevision.gradientPatternSize = rect.gradientPatternSize
        // Data-class equality compares all three fields, so a change to any one of them creates a
        // new decoder.
        if (!this::decoder.isInitialized || decoder.revision != tmpRevision) {
            decoder = GradientDecoder(tmpRevision.copy())
        }
    }
}
