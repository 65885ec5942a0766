/*
 * Row type for the geolocation cache: a geohash key, coordinates, optional place names and a
 * language code, plus a multi-line toString and an Adapter holding the Geohash column adapter.
 */
package de.obberix.calvin.naming.internal.geocoder

import com.squareup.sqldelight.ColumnAdapter
import de.obberix.calvin.data.Geohash
import kotlin.text.trimMargin

internal data class GeolocationCacheEntry(
    val geohash: Geohash,
    val lat: Double,
    val lon: Double,
    val city: String?,
    val country: String?,
    val state: String?,
    val region: String?,
    val languageCode: String,
) {
    /**
     * trimMargin drops everything up to each leading '|' and the blank first and last lines.
     */
    override fun toString(): String = """
  |GeolocationCacheEntry [
  |  geohash: $geohash
  |  lat: $lat
  |  lon: $lon
  |  city: $city
  |  country: $country
  |  state: $state
  |  region: $region
  |  languageCode: $languageCode
  |]
  """.trimMargin()

    class Adapter(
        val geohashAdapter: ColumnAdapter<Geohash, Long>,
    )
}
