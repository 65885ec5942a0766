/*
 * Finds the nearest named place for a coordinate in the world database. query encodes the point as
 * a precision-4 geohash and selects the cities whose geohash_4 lies in that cell or its
 * neighbours. It resolves each name with language fallbacks and returns the row closest to the
 * input by haversine distance. createIndices builds the indices that the WHERE clause and the
 * joins look up.
 */
package de.obberix.calvin.naming.internal.geocoder

import com.squareup.sqldelight.db.SqlDriver

import de.obberix.calvin.data.Geohash
import de.obberix.calvin.internal.haversine
import de.obberix.calvin.naming.geocoder.DEFAULT_LANGUAGE_CODE
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import de.obberix.calvin.naming.internal.Geolocation

class WorldDao(private val sqlDriver: SqlDriver) {

  internal fun query(language: ReverseGeocoderLanguage, latitude: Double, longitude: Double): Geolocation? {
    val geohash = Geohash(latitude, longitude, 4)
    // Builds an SQL IN list such as (a, b, c) from the numeric geohash values, which go into the
    // SQL text itself rather than being bound.
    val geohashes = geohash.neighbourhood().joinToString(prefix = "(", postfix = ")") { g -> "${g.value}" }

    // Both codes become column-name suffixes in every joined table, so each shortCode has to match
    // existing columns.
    val langCode = language.shortCode
    val defaultCode = DEFAULT_LANGUAGE_CODE.shortCode

    // Cities in the geohash cell and its neighbours; names fall back from the requested language
    // to the default language and then to the local name.
    val sql = """
            SELECT geohash, geohash_4,
            IFNULL(cities.name_$langCode, IFNULL(cities.name_$defaultCode, cities.name_local)) as name,
            IFNULL(name_admin_2_$langCode, IFNULL(name_admin_2_$defaultCode, name_admin_2_local)) as name_admin_2,
            IFNULL(name_admin_4_$langCode, IFNULL(name_admin_4_$defaultCode, name_admin_4_local)) as name_admin_4,
            IFNULL(islands.name_$langCode, IFNULL(islands.name_$defaultCode, islands.name_local)) as islands_name,
            IFNULL(regions.name_$langCode, IFNULL(regions.name_$defaultCode, regions.name_local)) as regions_name
            FROM cities
            LEFT JOIN admin_levels ON admin_levels.id = cities.id_admin
            LEFT JOIN islands ON islands.id = cities.id_island
            LEFT JOIN regions ON regions.id = cities.id_region
            WHERE geohash_4 IN $geohashes
            """.trimIndent()

    val response = mutableListOf<Geolocation>()

    val query = sqlDriver.executeQuery(null, sql, 0, null)
    try {
      while (query.next()) {
        // Column 0 holds the city's full geohash, and its decoded position is what the distance
        // below is measured from.
        val (lat, lon) = Geohash(requireNotNull(query.getLong(0))).toLatLon()
        response += Geolocation(
          lat = lat,
          lon = lon,
          geohash = requireNotNull(query.getLong(1)),
          city = query.getString(2),
          country = query.getString(3),
          state = query.getString(4),
          island = query.getString(5),
          region = query.getString(6)
        )
      }
    } finally {
      query.close()
    }

    // Returns null when no city lies in the cell or its neighbours.
    return response.minByOrNull { geolocation -> haversine(geolocation.lat, geolocation.lon, latitude, longitude) }
  }

  companion object {
    fun createIndices(sqlDriver: SqlDriver) {
      createIndex(sqlDriver, "admin_levels", "index_admin", "id", true)
      createIndex(sqlDriver, "cities", "index_cities", "geohash_4", false) // not unique
      createIndex(sqlDriver, "islands", "index_island", "id", true)
      createIndex(sqlDriver, "regions", "index_regions", "id", true)
    }

    private fun createIndex(sqlDriver: SqlDriver, table: String, index: String, field: String, unique: Boolean) {
      // There is no IF NOT EXISTS, so each index can be created only once per database.
      val sql = "CREATE ${(if (unique) "UNIQUE" else "")} INDEX $index ON $table($field);"
      sqlDriver.currentTransaction()
      sqlDriver.execute(null, sql, 0, null)
    }
  }
}
