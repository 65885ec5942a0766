/*
 * Turns an area's drawing into a lazily decoded image resource, placed relative to a lead area.
 * build computes the drawing-in-lead matrix and derives an id and a revision hash from the
 * drawing, the lead size and the matrix. It replaces the decoder only when that revision changes,
 * and finds the data source pool by walking the build context chain up to the project scope. The
 * nested decoder later reads the drawing from that pool and renders it into a bitmap fitted to the
 * requested size. build must succeed with a drawing present before decoder is read, because
 * decoder is lateinit.
 */
package de.brilaro.cewe.grendelppm.widget.state

import android.graphics.Bitmap
import android.graphics.Canvas

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2f
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.toAndroidMatrix
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DataSourcePoolProvider
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.calculateHash
import de.brilaro.cewe.grendelppm.util.readOrThrowCause
import de.brilaro.cewe.grendelppm.util.bmpSizeOfFitInside
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaDrawing
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.renreria.model.Drawing
import de.brilaro.wdg.android.AndroidCanvas

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class WidgetStateResourceDrawing(leadArea: Area, private val areaDrawing: AreaDrawing) : WidgetStateResource {
   private val drawingInLeadMatrix = WidgetStateMatrixAreaDrawingInLeadArea(leadArea, areaDrawing)

   override var id: String? = null

   override var revision: Any? = null

   override lateinit var decoder: DrawingInputDecoder

   override fun build(buildContext: BuildContext) {
      // With no drawing, id becomes null while revision and any earlier decoder are left as they
      // were.
      areaDrawing.drawing?.let { drawing ->
         drawingInLeadMatrix.build(buildContext)
         id = areaDrawing.area.id + ID_SUFFIX
         revision = calculateHash {
            update(drawing)
            update(drawingInLeadMatrix.leadAreaSize)
            update(drawingInLeadMatrix.matrix)
         }
         // An equal revision means the drawing, lead size and matrix all hash the same, so the
         // existing decoder is kept.
         if (this::decoder.isInitialized && decoder.revision == revision) {
            return
         }
         // walk up the context chain to the project scope
         var context: BuildContext? = buildContext
         // requireNotNull below throws IllegalArgumentException if the chain ends without a
         // BuildScopeProject.
         while (context != null && context !is BuildScopeProject) {
            context = context.parent
         }
         val scope = requireNotNull(context as? BuildScopeProject)
         // The cast throws ClassCastException if the project's imageDecoder does not provide a
         // data source pool.
         val dsp = (scope.imageDecoder as DataSourcePoolProvider).dsp
         val drawingMatrix = mat3d(drawingInLeadMatrix.matrix)
         val leadSize = vec2d(drawingInLeadMatrix.leadAreaSize)
         decoder = DrawingInputDecoder(dsp, drawing, drawingMatrix, leadSize, revision)
      } ?: return run {
         id = null
      }
   }

   /**
    * The drawing is read again from the pool on every decodeImage call, and nothing rendered is
    * kept between calls.
    */
   class DrawingInputDecoder(
      private val dsp: DataSourcePool,
      private val dsId: Id,
      private val drawingMatrix: mat3d,
      private val leadAreaSize: vec2d,
      val revision: Any?,
   ) : InputDecoder {
      @Throws(InterruptedException::class, InputDecoderException::class)
      override fun decodeImage(id: String, size: vec2i): DecodedImage {
         try {
            val drawing = Drawing().apply {
               dsp.readOrThrowCause(dsId) { readFromStream(it) }
            }
            // Fits the lead area's shape into the requested size. inSizeF is the per-axis scale
            // from lead units to pixels: if a 200 x 100 lead area yields 400 x 200, the scale is 2
            // x 2.
            val inSize = bmpSizeOfFitInside(leadAreaSize.x, leadAreaSize.y, size.x, size.y)
            val inSizeF = vec2f(inSize / leadAreaSize)
            val inBmp = Bitmap.createBitmap(inSize.x, inSize.y, Bitmap.Config.ARGB_8888)
            Canvas(inBmp).run {
               scale(inSizeF.x, inSizeF.y)
               // Android applies the concatenated matrix first and the earlier scale second, so
               // the drawing goes into lead-area coordinates and then into pixels.
               concat(drawingMatrix.toAndroidMatrix())
               drawing.draw(AndroidCanvas(this))
            }
            Interrupt.check()
            return DecodedImage(inBmp, defaultOriginSize)
         } catch (e: Throwable) {
            // Interrupt.rethrow sees the exception first, so only what it lets pass is wrapped
            // with the drawing id and sizes.
            Interrupt.rethrow(e)
            throw InputDecoderException(
               "Failed to decode Drawing $dsId in ${size.x} x ${size.y} for area $id within ${leadAreaSize.x} x ${leadAreaSize.y}",
               e
            )
         }
      }

      /**
       * Reports a fixed size for every id. decodeImage returns the same value as the image's
       * origin size.
       */
      override fun decodeSize(id: String) = defaultOriginSize
   }

   companion object {
      const val ID_SUFFIX = "_drawing"

      private val defaultOriginSize = vec2i(10000, 10000)
   }
}
