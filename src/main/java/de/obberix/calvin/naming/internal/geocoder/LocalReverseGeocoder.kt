package de.obberix.calvin.naming.internal.geocoder

import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import de.obberix.calvin.naming.internal.Geolocation
import java.io.Closeable

/**
 * Reverse geocoder over the offline world database that [sqlDriver] opens: the closest city of
 * the coordinate's neighbourhood, with names in [language].
 */
internal open class LocalReverseGeocoder(
    private val sqlDriver: SqlDriver,
    private val language: ReverseGeocoderLanguage,
) : Closeable {

    private val worldDao = WorldDao(sqlDriver)

    fun reverse(coordinate: Coordinate): Geolocation? = worldDao.query(language, coordinate.lat, coordinate.lon)

    override fun close() = sqlDriver.close()
}
