/*
 * Runs the cache's SQL against the driver: a lookup by geohash and language, and an
 * insert-or-replace. `find` wraps the lookup in a FindQuery whose cursor is mapped column by
 * column, with the geohash decoded through the adapter. `insert` encodes the geohash the same way,
 * then notifies the queries registered in the `find` list so that live lookups re-run and see the
 * new row.
 */
package de.obberix.calvin.naming.internal.geocoder.calvinnaming

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import de.obberix.calvin.data.Geohash
import de.obberix.calvin.naming.internal.geocoder.GeolocationCacheEntry
import de.obberix.calvin.naming.internal.geocoder.ReverseGeocoderCacheQueries

internal class ReverseGeocoderCacheQueriesImpl(
    private val database: ReverseGeocoderCacheImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), ReverseGeocoderCacheQueries {
    /**
     * Holds the live FindQuery objects that `notifyQueries` walks after a write. The copy-on-write
     * list lets queries be added or removed while it is iterated.
     */
    internal val find: MutableList<Query<*>> = copyOnWriteList()

    /**
     * The `!!` appears only on columns declared NOT NULL (geohash, lat, lon, languageCode). The
     * four place columns may come back null.
     */
    public override fun <T : Any> find(
        geohash: Geohash,
        languageCode: String,
        mapper: (
            geohash: Geohash,
            lat: Double,
            lon: Double,
            city: String?,
            country: String?,
            state: String?,
            region: String?,
            languageCode: String,
        ) -> T,
    ): Query<T> = FindQuery(geohash, languageCode) { cursor ->
        mapper(
            database.geolocationCacheEntryAdapter.geohashAdapter.decode(cursor.getLong(0)!!),
            cursor.getDouble(1)!!,
            cursor.getDouble(2)!!,
            cursor.getString(3),
            cursor.getString(4),
            cursor.getString(5),
            cursor.getString(6),
            cursor.getString(7)!!
        )
    }

    /**
     * This variant uses a mapper that packs the eight columns straight into a
     * GeolocationCacheEntry.
     */
    public override fun find(geohash: Geohash, languageCode: String): Query<GeolocationCacheEntry> =
            find(geohash, languageCode) { geohash_, lat, lon, city, country, state, region,
            languageCode_ ->
        GeolocationCacheEntry(
            geohash_,
            lat,
            lon,
            city,
            country,
            state,
            region,
            languageCode_
        )
    }

    /**
     * The primary key is the geohash alone, so inserting an entry whose geohash is already cached
     * replaces that row even when its languageCode differs.
     */
    public override fun insert(entry: GeolocationCacheEntry) {
        // The same statement identifier is passed to `notifyQueries`. Bind indices start at 1 and
        // follow the column list.
        driver.execute(-687986018, """INSERT OR REPLACE INTO GeolocationCacheEntry(geohash, lat, lon, city, country, state, region, languageCode)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)""".trimMargin(), 8) {
            bindLong(1,
                    database.geolocationCacheEntryAdapter.geohashAdapter.encode(entry.geohash))
            bindDouble(2, entry.lat)
            bindDouble(3, entry.lon)
            bindString(4, entry.city)
            bindString(5, entry.country)
            bindString(6, entry.state)
            bindString(7, entry.region)
            bindString(8, entry.languageCode)
        }
        // Runs only after the write, so listeners re-query against the stored row. The lambda
        // resolves the `find` list through the database's query object.
        notifyQueries(-687986018, {database.reverseGeocoderCacheQueries.find})
    }

    /**
     * It is an inner class so that `execute` can use the outer driver and database.
     */
    private inner class FindQuery<out T : Any>(
        public val geohash: Geohash,
        public val languageCode: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(find, mapper) {
        /**
         * Binds the geohash through the same adapter encoding as `insert`. Without that, a stored
         * row would never match its own key.
         */
        public override fun execute(): SqlCursor = driver.executeQuery(-447737122, """SELECT *
        |FROM GeolocationCacheEntry
        |WHERE geohash = ? AND languageCode = ?""".trimMargin(), 2) {
            bindLong(1,
                    database.geolocationCacheEntryAdapter.geohashAdapter.encode(geohash))
            bindString(2, languageCode)
        }

        /**
         * Labels the query by its source file and query name.
         */
        public override fun toString(): String = "ReverseGeocoderCache.sq:find"
    }
}
