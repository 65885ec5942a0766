/*
 * Exposes an html text area as an image resource. build locks the area, hashes its formatted text
 * and size into a revision, and creates a new HtmlResourceDecoder only when that revision changes.
 * Each decoder is built over Area.createCopy of the area and keeps the size it was given.
 * decodeImage fits that size into the requested size and has the editor draw the bitmap at that
 * scale.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.util.calculateHash
import de.brilaro.cewe.grendelppm.util.scaleOfFitInside
import de.brilaro.cewe.grendelppm.util.size2d
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaHtml
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM
import de.brilaro.core.concurrent.Interrupt

open class WidgetStateResourceHtml(private val areaHtml: AreaHtml) : WidgetStateResource {
    companion object {
        const val ID_SUFFIX = "_html"
        /**
         * Origin size reported for every html resource, whatever the area's real size.
         */
        private val defaultOriginSize: vec2i = vec2i(10000, 10000)
    }

    override var id: String = "${areaHtml.area.id}$ID_SUFFIX"
    override lateinit var revision: Any
    override lateinit var decoder: HtmlResourceDecoder

    class HtmlResourceDecoder(copiedArea: Area, private val areaSize: vec2d, val revision: Any) : InputDecoder {
        private val editor = IHtmlTextEditorPPM.editHTML(copiedArea.getAbstraction(AreaHtml::class.java))

        @Throws(InterruptedException::class, InputDecoderException::class)
        override fun decodeImage(id: String, size: vec2i): DecodedImage {
            try {
                // Only the scale depends on the requested size; the width and height passed to
                // createBitmap stay the area's own.
                val scaleToSize = scaleOfFitInside(areaSize.x, areaSize.y, size.x, size.y)
                val bitmap = editor.createBitmap(areaSize.x.toFloat(), areaSize.y.toFloat(), scaleToSize.toFloat())
                return DecodedImage(bitmap, defaultOriginSize)
            } catch (e: Throwable) {
                // The caught error goes to Interrupt.rethrow before anything wraps it; if that
                // returns, it is wrapped with the id, both sizes and the editor text.
                Interrupt.rethrow(e)
                throw InputDecoderException(
                    "Failed to decode Html area $id (${areaSize.x} x ${areaSize.y}) in ${size.x} x ${size.y} and text ${editor.text}",
                    e
                )
            }
        }

        /**
         * Returns the fixed origin size, not areaSize, so it agrees with the size given to
         * DecodedImage.
         */
        override fun decodeSize(id: String) = defaultOriginSize
    }

    override fun build(buildContext: BuildContext) {
        // Both locks are held, area first, while the size, text and copy are read.
        synchronized(areaHtml.area) {
            synchronized(areaHtml) {
                val areaSize = areaHtml.area.size2d()
                // Equal formatted text and size give an equal revision, which decides below
                // whether the decoder is kept.
                revision = calculateHash {
                    update(areaHtml.formattedText)
                    update(areaSize)
                }

                // A new decoder is made on the first build or when the revision changed; otherwise
                // the existing decoder and its editor are reused.
                if (!this::decoder.isInitialized || decoder.revision != revision) {
                    decoder = HtmlResourceDecoder(Area.createCopy(areaHtml.area), areaSize, revision)
                }
            }
        }
    }
}
