/*
 * True when any item of the moment has a coordinate.
 */
@file:JvmName("MomentKt")

package de.obberix.calvin.data

fun Moment.hasGeoReference(): Boolean {
    return this.mediaItems.any { it.metadata.coordinate != null }
}
