/*
 * Pairs a SeriesId with the values grouped under it.
 */
package de.obberix.calvin.vision.similarity

import de.obberix.calvin.data.SeriesId

data class Series<T>(val id: SeriesId, val values: List<T>) {
    companion object
}
