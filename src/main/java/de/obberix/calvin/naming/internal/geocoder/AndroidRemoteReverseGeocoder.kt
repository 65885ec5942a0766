/*
 * Creates the remote reverse geocoder with an SQLDelight Android driver on the
 * ReverseGeocoderCache schema, stored as ReverseGeocoderCache.sqlite under the no-backup files
 * directory. The driver is built during construction and passed, with the language and Nominatim
 * service, to RemoteReverseGeocoder.
 */
package de.obberix.calvin.naming.internal.geocoder

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import java.io.File

internal class AndroidRemoteReverseGeocoder(context: Context, language: ReverseGeocoderLanguage, nominatimService: NominatimService)
    : RemoteReverseGeocoder(createSqlDriver(context), language, nominatimService) {

    companion object {
        private fun getDatabaseFile(context: Context): File {
            return File(context.noBackupFilesDir, "de.obberix.calvin.Calvin/ReverseGeocoderCache.sqlite")
        }

        private fun createSqlDriver(context: Context): SqlDriver {
            return AndroidSqliteDriver(
                schema = ReverseGeocoderCache.Schema,
                context = context,
                name = getDatabaseFile(context).absolutePath
            )
        }
    }
}
