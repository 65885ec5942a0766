/*
 * Uploads one file and returns the resulting CMPPartialUpload.
 */
package de.brilaro.ppmconverter

import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload
import java.io.File

fun interface PPMConverterCMPUploader {
    fun upload(file: File): CMPPartialUpload
}
