/*
 * Maps area types to MCF area element names and makes sure export directories exist.
 */
@file:JvmName("PPMConverterKt")

package de.brilaro.ppmconverter

import de.brilaro.cewe.wdyppm.v1.AreaType
import java.io.File

fun AreaType.convertToMCFType(): String {
    return when (this) {
        AreaType.Image -> "imagearea"
        AreaType.Html -> "textarea"
        AreaType.Drawing -> "imagearea"
        AreaType.SVG -> "clipartarea"
        else -> ""
    }
}

@Throws(PPMConverterException.Export::class)
internal fun assertDir(dir: File) {
    if (dir.exists()) return

    // mkdir creates only the last path level, so the parent directory must already exist.
    if (!dir.mkdir()) {
        throw PPMConverterException.Export("Could not create directory ($dir)")
    }
}
