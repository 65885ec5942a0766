package de.brilaro.cewe.applib.core.sdk30.migration.file

import android.content.Context
import de.brilaro.android.abstractfile.contracts.IFile
import de.brilaro.android.abstractfile.contracts.IFileSystem
import java.io.IOException

/**
 * Create and check for existence of a file marking the end of the old files resp. folders cleanup
 */
object CleanupDoneMarkerFile {
    const val CLEANUP_DONE_FILE_NAME = "._cleanup_done"

    /**
     * Creates a [CLEANUP_DONE_FILE_NAME] file in [newProjectDir]
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <NEW_PROJECT_DIR_FILE_TYPE:IFile> create(context: Context, newProjectDir: IFileSystem<NEW_PROJECT_DIR_FILE_TYPE>) {
        // open() may return null; that case is turned into an IOException rather than being
        // treated as "not done".
        val cleanupFile: NEW_PROJECT_DIR_FILE_TYPE? = newProjectDir.open(context, CLEANUP_DONE_FILE_NAME)
        if (cleanupFile != null) {
            // Creating the marker when it is already present is allowed, so repeating cleanup is
            // harmless.
            cleanupFile.createFileIfNotExists(context, "*/*")
        } else {
            throw IOException("failed to open file handle for migration-done marker")
        }
    }

    /**
     * Checks existence of a [CLEANUP_DONE_FILE_NAME] file in [newProjectDir]
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <NEW_PROJECT_DIR_FILE_TYPE:IFile> exists(context: Context, newProjectDir: IFileSystem<NEW_PROJECT_DIR_FILE_TYPE>): Boolean {
        // The marker's existence is the only state checked; its content is never read.
        val cleanupFile: NEW_PROJECT_DIR_FILE_TYPE? = newProjectDir.open(context, CLEANUP_DONE_FILE_NAME)
        if (cleanupFile != null) {
            return cleanupFile.exists(context)
        } else {
            // A failed handle raises an exception instead of returning false, so callers cannot
            // mistake an error for an unfinished cleanup.
            throw IOException("failed to open file handle for migration-done marker")
        }
    }
}
