/*
 * Deletes a directory under the app's no-backup files folder. The boolean result of the deletion
 * is ignored, and any RuntimeException it throws is swallowed.
 */
package de.obberix.calvin.internal

import android.content.Context
import java.io.File

internal class LegacyDatabaseMigration(context: Context) {

    private val legacyDatabaseDirectory = File(context.noBackupFilesDir, "de.obberix.maic.Calvin")

    fun run() {
        try {
            legacyDatabaseDirectory.deleteRecursively()
        } catch (ex: RuntimeException) {
            // Failures while deleting the legacy database are ignored.
        }
    }

    private companion object
}
