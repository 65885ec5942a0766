/*
 * Extension checks on an Event: enough usable media, a centroid within some haversine distance of
 * a coordinate, or any geotagged item.
 */
@file:JvmName("EventKt")

package de.obberix.calvin.data

import de.obberix.calvin.internal.haversine

val Event.isMeaningful: Boolean
	get() : Boolean = mediaItems.count { !it.isLowRes && !it.metadata.screenshot } >=40

/**
 * A null centroid or a null coordinate yields false; the cutoff is 0.080 here and 30.0 for
 * isNearHome.
 */
fun Event.isAtHome(coordinate: Coordinate?): Boolean = this.centroid?.let { centroid ->
	coordinate?.let {
		val dist = haversine(centroid, it)
		dist <= 0.080
	}
} ?: false

fun Event.isNearHome(coordinate: Coordinate?): Boolean {
	return (
		this.centroid?.let { centroid ->
			coordinate?.let {
				val dist = haversine(centroid, it)
				dist <= 30.0
			}
		}) ?: false
}

fun Event.hasGeoReference(): Boolean = mediaItems.any { it.metadata.coordinate != null }
