@file:JvmName("RectKt")

package de.obberix.calvin.data

/**
 * Normalizes the coordinates to the size of the image.
 */
fun Rect.normalize(imageWidth: Int, imageHeight: Int) = Rect(
    left / imageWidth,
    top / imageHeight,
    width / imageWidth,
    height / imageHeight
)
