/*
 * Caches reverse-geocoded locations in the ReverseGeocoderCache database, keyed by a precision-8
 * geohash and the language short code. A lookup turns the coordinate into that geohash, so any
 * coordinate whose geohash matches a stored entry returns it. put computes the key from the
 * location's own lat and lon. A column adapter stores each Geohash as its Long value and rebuilds
 * it on read.
 */
package de.obberix.calvin.naming.internal.geocoder

import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.Geohash
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import de.obberix.calvin.naming.internal.Geolocation

internal class GeolocationCache(sqlDriver: SqlDriver, private val language: ReverseGeocoderLanguage) {

    companion object {
        private fun createAdapter(): GeolocationCacheEntry.Adapter {
            return GeolocationCacheEntry.Adapter(geohashAdapter = object : ColumnAdapter<Geohash, Long> {
                override fun decode(databaseValue: Long): Geohash {
                    return Geohash(databaseValue)
                }

                override fun encode(value: Geohash): Long {
                    return value.value
                }
            })
        }
    }

    private val database = ReverseGeocoderCache(
        driver = sqlDriver,
        GeolocationCacheEntryAdapter = createAdapter()
    )

    /**
     * Fetched from the database on each access rather than kept in a field.
     */
    private val queries: ReverseGeocoderCacheQueries get() = database.getReverseGeocoderCacheQueries()

    fun get(coordinate: Coordinate): Geolocation? {
        // Precision 8 must match toCacheEntry, or lookups would miss stored rows.
        val geohash = Geohash(coordinate.lat, coordinate.lon, 8)
        return queries
            .find(geohash, language.shortCode)
            .executeAsOneOrNull()
            ?.toGeolocation()
    }

    fun put(location: Geolocation) {
        queries.insert(location.toCacheEntry())
    }

    /**
     * Tags the entry with this cache's language, so only a cache built with the same language
     * finds it again.
     */
    private fun Geolocation.toCacheEntry(): GeolocationCacheEntry {
        return GeolocationCacheEntry(
            geohash = Geohash(lat, lon, 8),
            lat = lat,
            lon = lon,
            city = city,
            country = country,
            state = state,
            region = region,
            languageCode = language.shortCode
        )
    }

    private fun GeolocationCacheEntry.toGeolocation(): Geolocation {
        return Geolocation(
            lat = lat,
            lon = lon,
            geohash = geohash.value,
            city = city,
            country = country,
            state = state,
            region = region
        )
    }
}
