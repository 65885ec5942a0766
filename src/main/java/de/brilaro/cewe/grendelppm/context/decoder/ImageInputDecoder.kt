package de.brilaro.cewe.grendelppm.context.decoder

import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import std.datasource.DataSourcePool

/**
 * The decoder of the images of a project: photos and cliparts of the data source pool; an SVG
 * (the artwork of a product: its overlay, its print area mask) is drawn by the SVG decoder.
 *
 * @param isPreview for previews the size of an image is taken from the cached image information
 *                  instead of the image itself
 */
class ImageInputDecoder @JvmOverloads constructor(pool: DataSourcePool, isPreview: Boolean = false) :
    BitmapInputDecoder(pool, !isPreview) {
    private val svgDecoder = SvgInputDecoder(pool)

    override fun decodeSize(id: String): vec2i = if (isSvg(id)) svgDecoder.decodeSize(id) else super.decodeSize(id)

    override fun decodeImage(id: String, size: vec2i): DecodedImage =
        if (isSvg(id)) svgDecoder.decodeImage(id, size) else super.decodeImage(id, size)

    private fun isSvg(id: String): Boolean = InputDecoderException.call({ "Failed to read the type of $id" }) { svgDecoder.isSvg(id) }
}
