/*
 * Names rendition variants, flags only fullsize and _2560 as server-generated, and picks a variant
 * for a pixel size.
 */
package de.brilaro.adobe.client.response.common

enum class RenditionType {
    fullsize, _2560, _2048, thumbnail2x, _1280, _640, _720p, _360p, hls;

    fun isGeneratedByServer(): Boolean {
        return when (this) {
            _2560, fullsize -> true
            else -> false
        }
    }

    companion object {
        /**
         * Bounds are inclusive and checked in ascending order, so 640 gives _640, 641 gives _1280,
         * and anything over 2560 gives fullsize.
         */
        fun byImageSize(size: Int): RenditionType {
            return when {
                size <= 320 -> thumbnail2x
                size <= 640 -> _640
                size <= 1280 -> _1280
                size <= 2048 -> _2048
                size <= 2560 -> _2560
                else -> fullsize
            }
        }
    }
}
