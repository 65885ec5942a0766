/*
 * Sends each decode call to the decoder that was registered for the resource's id. register may
 * run while decodes are under way, as the map is concurrent.
 */
package de.brilaro.cewe.grendelppm.context.decoder

import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import java.util.concurrent.ConcurrentHashMap

/**
 * Decodes each resource with the decoder of the widget state that made it available.
 */
class DelegateInputDecoder : InputDecoder {
    private val decoders = ConcurrentHashMap<String, InputDecoder>()

    fun register(resource: WidgetStateResource) {
        // An id that is already registered gets the new decoder, and a null id fails with
        // IllegalArgumentException.
        decoders[requireNotNull(resource.id)] = resource.decoder
    }

    private fun decoderOf(id: String): InputDecoder =
        decoders[id] ?: throw InputDecoderException("no decoder registered for $id")

    @Throws(InterruptedException::class, InputDecoderException::class)
    override fun decodeImage(id: String, size: vec2i): DecodedImage = decoderOf(id).decodeImage(id, size)

    @Throws(InterruptedException::class, InputDecoderException::class)
    override fun decodeSize(id: String): vec2i = decoderOf(id).decodeSize(id)
}
