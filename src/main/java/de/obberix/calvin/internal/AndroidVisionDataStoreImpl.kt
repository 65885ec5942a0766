/*
 * Builds the SQLite-backed vision store for Android by opening an AndroidSqliteDriver on a file in
 * the app's no-backup directory, and closes that driver when the store is closed.
 */
package de.obberix.calvin.internal

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import java.io.Closeable
import java.io.File

internal class AndroidVisionDataStoreImpl(
    context: Context,
    private val sqlDriver: SqlDriver = createSqlDriver(context)
) : VisionDataStoreImpl(sqlDriver), Closeable {

    private companion object {

        private fun getDatabaseFile(context: Context): File {
            return File(context.noBackupFilesDir, "de.obberix.calvin.Calvin/Vision.sqlite")
        }

        private fun createSqlDriver(context: Context): SqlDriver {
            return AndroidSqliteDriver(
                VisionDatabase.Schema,
                context,
                getDatabaseFile(context).absolutePath
            )
        }
    }

    override fun close() {
        // Any exception from closing is caught; closeQuietly returns it, and this call discards
        // it.
        sqlDriver.closeQuietly()
    }
}
