/*
 * Renders SVG images from a data source pool into RGBA bitmaps behind the InputDecoder interface.
 * decodeImage parses the id and hands off to decodeImageSvg. That function opens an
 * SVGInputBinding, reads the file into an SVGDocument and applies stylesheets. It then scales the
 * document to the requested size combined with innerMatrix, renders into an ImageOutputContext and
 * turns the result into a bitmap. The binding, the document and both contexts are closed by nested
 * use blocks, innermost first. isSvg decides by file extension or by display name.
 */
package de.brilaro.cewe.grendelppm.context.decoder

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.bellerophonjni.api.ImageOutputContext
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.util.bmpSizeOfFitInside
import de.brilaro.cewe.grendelppm.util.readOrLogFileContentAndThrowCause
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.svg.OutputContext
import de.brilaro.svg.SVGDocument
import de.brilaro.svg_binding.SVGInputBinding
import kotlin.io.use
import std.Err
import std.datasource.DS
import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.Id

class SvgInputDecoder(
    private val dsp: DataSourcePool,
    private val innerMatrix: mat3d = identityMatrix,
    private val styleSheet: String? = null
) : InputDecoder {

    @Throws(InterruptedException::class, InputDecoderException::class)
    override fun decodeImage(id: String, size: vec2i): DecodedImage {
        // Any throwable other than an interruption becomes an InputDecoderException naming the id
        // and the requested size, and the message lambda runs only on failure.
        return InputDecoderException.call({ "Failed to decode SVG $id in ${size.x} x ${size.y}" }) {
            decodeImageSvg(dsp, Id.parse(id).get(), size, innerMatrix, styleSheet)
        }
    }

    override fun decodeSize(id: String): vec2i {
        // the size is not read from the SVG; a large fixed size is reported instead
        return defaultOriginSize
    }

    @Throws(Err.ErrException::class)
    fun isSvg(id: String): Boolean {
        // An id that does not parse yields false instead of an error, and the extension check
        // ignores case, so "A.SVG" matches.
        return Id.parse(id).asNullable()?.let { idNotNull ->
            if (idNotNull.lastSegment.endsWith(".svg", true)) {
                return true
            } else {
                // Only ids whose last segment lacks .svg cost a data source lookup, and a missing
                // display name falls back to empty, which gives false.
                val dto: DTO = DS.get(dsp, idNotNull).get()
                val displayName = dto.get(DTDisplayName::class.java).get("")
                return displayName.endsWith(".svg", true)
            }
        } ?: false
    }

    companion object {
        private val defaultOriginSize = vec2i(10000, 10000)
        private val identityMatrix = mat3d()

        @Throws(InterruptedException::class)
        private fun decodeImageSvg(
            dsp: DataSourcePool,
            dsId: Id,
            size: vec2i,
            innerMatrix: mat3d,
            styleSheet: String?,
        ): DecodedImage = SVGInputBinding(dsp).use { binding ->
            dsp.readOrLogFileContentAndThrowCause(dsId) { SVGDocument(it) }
                .use { document ->
                    Interrupt.check()

                    // With no custom stylesheet, null is applied; otherwise the binding is passed
                    // along with the stylesheet text.
                    if (styleSheet == null) {
                        document.applyStylesheets(null)
                    } else {
                        document.applyStylesheets(binding, styleSheet)
                    }

                    val sourceSize = document.documentSize().let { vec2d(it) }
                    val destSize = bmpSizeOfFitInside(sourceSize.x, sourceSize.y, size.x, size.y)
                    // destSize / sourceSize gives per-axis scale factors, so a 200 x 100 document
                    // with destSize 400 x 200 scales by 2 on both axes, and innerMatrix is then
                    // combined with that scale.
                    val matrix = mat3d().scale(destSize / sourceSize) * innerMatrix

                    ImageOutputContext(destSize.x, destSize.y, ImageOutputContext.ColorFormat.RGBA).use { outputContext ->
                        Interrupt.check()

                        outputContext.setMatrixd(matrix.values)
                        OutputContext(outputContext, binding).use { svgOutputContext ->
                            document.render(svgOutputContext)
                        }

                        // The interrupt checks come before each costly stage, so a cancelled
                        // decode stops before allocating the output context and before copying out
                        // the bitmap.
                        Interrupt.check()

                        val bmp = outputContext.createBitmap()
                        // The reported original size is the same fixed value that decodeSize
                        // returns, not the document's own size.
                        DecodedImage(bmp, defaultOriginSize)
                    }
                }
        }
    }
}
