/*
 * Looks up the photo id for a given PPM file name.
 */
package de.brilaro.ppmconverter

fun interface PPMConverterPhotoIdProvider {
    fun getPhotoId(ppmFileName: String): String
}
