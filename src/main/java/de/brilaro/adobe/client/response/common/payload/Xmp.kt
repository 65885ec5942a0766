/*
 * Defines the kotlinx.serialization model for an asset's XMP metadata as a tree of data classes
 * under one root. Every property has a default, so a section or key that is absent from the input
 * decodes to an empty string, empty list, zero or false instead of failing. Property names carry
 * no serial-name annotations, so the capitalised Kotlin names are the exact keys expected in the
 * input.
 */
package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * XMP metadata of an asset, split into its EXIF, Photoshop, TIFF and basic XMP sections.
 * Missing sections and values fall back to empty defaults.
 */
@Serializable
data class Xmp (
    val exif: Exif = Exif(),
    val photoshop: Photoshop = Photoshop(),
    val tiff: Tiff = Tiff(),
    val xmp: XmpBasic = XmpBasic()
) {
    /**
     * Numeric EXIF values such as aperture and exposure decode as integer lists, while program and
     * mode settings stay as raw strings.
     */
    @Serializable
    data class Exif(
        val ApertureValue: List<Int> = emptyList(),
        val BrightnessValue: List<Int> = emptyList(),
        val DateTimeOriginal: String = "",
        val ExposureProgram: String = "",
        val ExposureTime: List<Int> = emptyList(),
        val FNumber: List<Int> = emptyList(),
        val FlashFired: Boolean = false,
        val FlashFunction: Boolean = false,
        val FlashMode: String = "",
        val FlashRedEyeMode: Boolean = false,
        val FlashReturn: String = "",
        val FocalLength: List<Int> = emptyList(),
        val FocalLengthIn35mmFilm: Int = 0,
        val ISOSpeedRatings: Int = 0,
        val MeteringMode: String = "",
        val ShutterSpeedValue: List<Int> = emptyList()
    ) {
        companion object {
        }
    }

    @Serializable
    data class Photoshop(
        val DateCreated: String = ""
    ) {
        companion object {
        }
    }

    /**
     * Orientation is kept as a string rather than a number.
     */
    @Serializable
    data class Tiff(
        val Make: String = "",
        val Model: String = "",
        val Orientation: String = ""
    ) {
        companion object {
        }
    }

    // Basic XMP section, serialized under the nested name "Xmp"
    @Serializable
    @SerialName("de.brilaro.adobe.client.response.common.payload.Xmp.Xmp")
    data class XmpBasic(
        val CreateDate: String = "",
        val CreatorTool: String = "",
        val ModifyDate: String = ""
    ) {
        /**
         * Overrides the generated toString so it prints "Xmp(...)", matching the nested serial
         * name, instead of the default "XmpBasic(...)".
         */
        override fun toString(): String =
            "Xmp(CreateDate=$CreateDate, CreatorTool=$CreatorTool, ModifyDate=$ModifyDate)"

        companion object {
        }
    }
}
