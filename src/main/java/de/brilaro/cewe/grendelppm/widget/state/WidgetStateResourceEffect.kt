/*
 * Wraps an area's image resource and applies the area's image effects on top of it at decode time.
 * build holds a lock on areaImage while it builds the inner image resource. It hashes the effect
 * list together with the image's data source id into revision, and creates a new EffectDecoder
 * only when that revision differs. id follows the inner resource and is null while that resource
 * has none. At decode time the inner decoder produces the bitmap, and a filter stack then runs
 * over that same bitmap.
 */
package de.brilaro.cewe.grendelppm.widget.state

import com.brilaro.wdg.filter.FilterSettings
import com.brilaro.wdg.filter.FilterStack

import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DataSourcePoolProvider
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.util.calculateHash
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.property.Properties
import de.brilaro.wdg.android.AndroidBitmap

import std.datasource.DS
import std.datasource.abstractions.dao.Id

class WidgetStateResourceEffect(private val areaImage: AreaImage) : WidgetStateResource {
   override val id: String? get() = if (dsResource.id == null) null else "${areaId}$ID_SUFFIX"

   // TODO there is a semi-thread-safety problem here, if the underlying areaImage is manipulated during build or the image or the effects are modified after pulling the delegate
   private val areaId = areaImage.area.id
   private val dsResource = WidgetStateResourceImage { areaImage.image }

   override var revision: Any? = null

   override lateinit var decoder: EffectDecoder // unbedingt lateinit abfragen

   override fun build(buildContext: BuildContext) {
      // Builds are serialized with any other code that locks on the same areaImage.
      synchronized(areaImage) {
         dsResource.build(buildContext)
         // If the inner image has no id, build returns early and leaves revision and decoder
         // unchanged.
         val dsId = dsResource.id ?: return
         revision = calculateHash {
            update(areaImage.imageEffects)
            update(dsId)
         }
         if (this::decoder.isInitialized && decoder.revision == revision) {
            return
         }
         // Entries for which createCopy returns null are dropped, and a null effect list becomes
         // empty.
         val filters = areaImage.imageEffects?.mapNotNull { Properties.createCopy(it) } ?: emptyList()
         decoder = EffectDecoder(dsId, filters, dsResource.decoder, revision)
      }
   }

   class EffectDecoder(
      private val dsId: String,
      private val effects: List<FilterSettings>,
      private val imageDecoder: InputDecoder,
      var revision: Any?
   ) : InputDecoder {
      @Throws(InterruptedException::class, InputDecoderException::class)
      override fun decodeImage(id: String, size: vec2i): DecodedImage {
         // The id argument is ignored, and the inner decoder is always asked for dsId.
         val imageInput = imageDecoder.decodeImage(dsId, size)
         // The image is returned unfiltered when there are no effects or the inner decoder cannot
         // supply a pool.
         if (imageDecoder !is DataSourcePoolProvider || effects.isEmpty()) {
            return imageInput
         }
         try {
            val dsp = imageDecoder.dsp
            // Fails if dsId does not parse or its data source cannot be read. The catch below
            // wraps both cases.
            FilterStack.createWithOrigin(dsp, DS.get(dsp, Id.parse(dsId).get()).getOrThrowCause { it }).apply {
               val bitmap = AndroidBitmap.wrap(imageInput.bitmap)
               // No new image is made: imageInput itself is returned, so the effects reach the
               // caller only through the wrapped bitmap.
               prepare(effects, bitmap)
               run(effects, bitmap)
            }
            return imageInput
         } catch (e: Throwable) {
            Interrupt.rethrow(e)
            throw InputDecoderException("Failed to decode Image $dsId with effects ${effects.joinToString()}.", e)
         }
      }

      /**
       * The size comes from the inner decoder for dsId, whatever id is passed.
       */
      @Throws(InterruptedException::class, InputDecoderException::class)
      override fun decodeSize(id: String) = imageDecoder.decodeSize(dsId)
   }

   companion object {
      const val ID_SUFFIX = "_effect"
   }
}
