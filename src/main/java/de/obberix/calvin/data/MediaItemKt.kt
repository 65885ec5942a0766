@file:JvmName("MediaItemKt")

package de.obberix.calvin.data

fun MediaItem.isLandscape() = metadata.width > metadata.height

/** The property form of [isLandscape], as the cover ranking reads it. */
val MediaItem.isLandscape: Boolean @JvmName("isLandscapeProperty") get() = isLandscape()

/**
 * @return true if neither dimension, adjusted by the digital zoom ratio, exceeds 1600 pixels.
 */
fun MediaItem.isLowRes(): Boolean {
    val digitalZoomRatio = metadata.digitalZoomRatio
    // A ratio below 1.0 is ignored, so the raw size is used. Example: 4000 px at ratio 2.5 gives
    // 1600, which counts as low resolution.
    val width = if (digitalZoomRatio != null && digitalZoomRatio >= 1.0) (metadata.width / digitalZoomRatio).toInt() else metadata.width
    val height = if (digitalZoomRatio != null && digitalZoomRatio >= 1.0) (metadata.height / digitalZoomRatio).toInt() else metadata.height
    // Both dimensions must be at or under the limit, so 1600x3000 is not low resolution.
    return width <= MIN_WIDTH_HEIGHT && height <= MIN_WIDTH_HEIGHT
}

fun MediaItem.isConvenience(): Boolean {
    // Items without vision attributes or a classification are never treated as convenience.
    val convenienceClassification = visionAttributes?.convenienceClassification ?: return false
    return convenienceClassification.isConvenience()
}

/** The property form of [isLowRes], as the event and selection rules read it. */
val MediaItem.isLowRes: Boolean @JvmName("isLowResProperty") get() = isLowRes()

/** The property form of [isConvenience], as the selection rules read it. */
val MediaItem.isConvenience: Boolean @JvmName("isConvenienceProperty") get() = isConvenience()

private const val MIN_WIDTH_HEIGHT = 1600
