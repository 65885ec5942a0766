/*
 * Declares the cache's lookup of entries by geohash and language, and its insert of a single
 * entry.
 */
package de.obberix.calvin.naming.internal.geocoder

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

import de.obberix.calvin.data.Geohash

interface ReverseGeocoderCacheQueries : Transacter {
  fun find(geohash: Geohash, language: String): Query<GeolocationCacheEntry>

  fun insert(item: GeolocationCacheEntry)
}
