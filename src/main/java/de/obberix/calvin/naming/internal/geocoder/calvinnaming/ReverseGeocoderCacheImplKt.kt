/*
 * Adds extension members on `ReverseGeocoderCache::class` so callers can obtain the schema and
 * build a database without naming the internal implementation class.
 */
package de.obberix.calvin.naming.internal.geocoder.calvinnaming

import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.naming.internal.geocoder.GeolocationCacheEntry
import de.obberix.calvin.naming.internal.geocoder.ReverseGeocoderCache
import kotlin.reflect.KClass

public val KClass<ReverseGeocoderCache>.schema: SqlDriver.Schema
  get() = ReverseGeocoderCacheImpl.Schema

/**
 * Each call creates a new database object over the given driver.
 */
public fun KClass<ReverseGeocoderCache>.newInstance(driver: SqlDriver,
    geolocationCacheEntryAdapter: GeolocationCacheEntry.Adapter): ReverseGeocoderCache =
    ReverseGeocoderCacheImpl(driver, geolocationCacheEntryAdapter)
