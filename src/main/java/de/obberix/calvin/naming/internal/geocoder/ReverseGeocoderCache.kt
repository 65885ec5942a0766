/*
 * Declares the reverse geocoder cache database; the companion's Schema and factory delegate to
 * getSchema and newInstance on the interface's class, and callers reach the cache queries through
 * getReverseGeocoderCacheQueries.
 */
package de.obberix.calvin.naming.internal.geocoder

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

import de.obberix.calvin.naming.internal.geocoder.calvinnaming.getSchema
import de.obberix.calvin.naming.internal.geocoder.calvinnaming.newInstance

interface ReverseGeocoderCache : Transacter {
  fun getReverseGeocoderCacheQueries(): ReverseGeocoderCacheQueries

  companion object {
    val Schema: SqlDriver.Schema
      get() = ReverseGeocoderCache::class.getSchema()

    /**
     * Needs both the driver and the column adapter for GeolocationCacheEntry rows.
     */
    operator fun invoke(
      driver: SqlDriver,
      GeolocationCacheEntryAdapter: GeolocationCacheEntry.Adapter,
    ): ReverseGeocoderCache = ReverseGeocoderCache::class.newInstance(driver, GeolocationCacheEntryAdapter)
  }
}
