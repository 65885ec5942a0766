package de.brilaro.cewe.grendelppm.context.decoder

import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException

/**
 * Turns the id of a resource into a bitmap for the renderer.
 */
interface InputDecoder {
    /**
     * Decodes the resource to fit into the given size.
     */
    @Throws(InterruptedException::class, InputDecoderException::class)
    fun decodeImage(id: String, size: vec2i): DecodedImage

    /**
     * The full size of the resource.
     */
    @Throws(InterruptedException::class, InputDecoderException::class)
    fun decodeSize(id: String): vec2i
}
