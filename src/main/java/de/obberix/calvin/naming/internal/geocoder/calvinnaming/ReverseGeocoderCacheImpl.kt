/*
 * Stores reverse-geocoding results in a single SQLite table keyed by geohash, and defines how that
 * table is created and upgraded. The database object is also the transacter. It hands itself to
 * its query object so that the queries can reach the geohash adapter. The schema reports version
 * 2, and `migrate` brings version-1 files up to that layout.
 */
package de.obberix.calvin.naming.internal.geocoder.calvinnaming

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.naming.internal.geocoder.GeolocationCacheEntry
import de.obberix.calvin.naming.internal.geocoder.ReverseGeocoderCache

internal class ReverseGeocoderCacheImpl(
    driver: SqlDriver,
    internal val geolocationCacheEntryAdapter: GeolocationCacheEntry.Adapter,
) : TransacterImpl(driver), ReverseGeocoderCache {
    /**
     * The queries get `this` rather than just the driver because they read
     * `geolocationCacheEntryAdapter` through it when encoding and decoding geohashes.
     */
    public override val reverseGeocoderCacheQueries: ReverseGeocoderCacheQueriesImpl =
        ReverseGeocoderCacheQueriesImpl(this, driver)

    public object Schema : SqlDriver.Schema {
        // Raise this whenever `create` changes, and add a matching step in `migrate`.
        public override val version: Int
            get() = 2

        public override fun create(driver: SqlDriver) {
            // The column order here is the order in which `find` reads cursor indices 0 to 7, so
            // reordering columns breaks that mapping.
            driver.execute(null, """CREATE TABLE GeolocationCacheEntry (
                |    geohash INTEGER PRIMARY KEY, -- SQLite 64 bit INTEGER fits into Kotlin.Long
                |    lat REAL NOT NULL,
                |    lon REAL NOT NULL,
                |    city TEXT,
                |    country TEXT,
                |    state TEXT,
                |    region TEXT,
                |    languageCode TEXT NOT NULL
                |)""".trimMargin(), 0)
            driver.execute(null, """CREATE INDEX GeolocationCacheEntry_index  ON GeolocationCacheEntry(geohash)""",
                    0)
        }

        public override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int,
        ) {
            // Example: a database at version 1 opened with newVersion 2 gets the column. A
            // database already at 2 skips this step.
            if (oldVersion <= 1 && newVersion > 1) {
                // The default fills `languageCode` for existing rows so that the NOT NULL
                // constraint holds for them.
                driver.execute(null, """ALTER TABLE GeolocationCacheEntry ADD COLUMN languageCode TEXT NOT NULL DEFAULT 'de'""",
                        0)
            }
        }
    }
}
