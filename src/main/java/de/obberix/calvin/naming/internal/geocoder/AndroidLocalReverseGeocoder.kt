/*
 * Builds the SQL driver for the local reverse geocoder on a world database kept under the
 * no-backup files directory. The companion creates a framework open helper for that absolute path
 * with a callback that does nothing. It wraps that helper in a SQLiteCopyOpenHelper, given the
 * name "world_international.sqlite", the target path, version 2 and WorldDao::createIndices. The
 * result goes to an AndroidSqliteDriver, which the constructor passes with the language to
 * LocalReverseGeocoder.
 */
package de.obberix.calvin.naming.internal.geocoder

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage
import java.io.File

internal class AndroidLocalReverseGeocoder(context: Context, language: ReverseGeocoderLanguage)
    : LocalReverseGeocoder(createSqlDriver(context), language) {

    companion object {
        /** Callback that does nothing on create or upgrade of the copied database. */
        private val EMPTY_CALLBACK = object : SupportSQLiteOpenHelper.Callback(2) {
            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }

        /**
         * Calls from several threads are serialized on the companion object, so only one helper
         * setup for the shared file runs at a time.
         */
        @Synchronized
        private fun createSqlDriver(context: Context): SqlDriver {
            val filename = getDatabaseFile(context).absolutePath
            val configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(filename)
                .callback(EMPTY_CALLBACK)
                .build()

            val helper = FrameworkSQLiteOpenHelperFactory().create(configuration)

            return AndroidSqliteDriver(
                openHelper = SQLiteCopyOpenHelper(
                    context,
                    "world_international.sqlite",
                    filename,
                    2,
                    helper,
                    WorldDao::createIndices
                )
            )
        }

        private fun getDatabaseFile(context: Context): File {
            // The file sits in a subfolder of noBackupFilesDir, which Android leaves out of
            // automatic backups.
            return File(context.noBackupFilesDir, "de.obberix.calvin.Calvin/world_international.sqlite")
        }
    }
}
