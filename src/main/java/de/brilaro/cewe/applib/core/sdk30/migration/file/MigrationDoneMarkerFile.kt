package de.brilaro.cewe.applib.core.sdk30.migration.file

import android.content.Context
import de.brilaro.android.abstractfile.contracts.IFile
import de.brilaro.android.abstractfile.contracts.IFileSystem
import java.io.IOException

object MigrationDoneMarkerFile {
    const val MIGRATION_DONE_FILE_NAME = "._migration_done"

    @JvmStatic
    @Throws(IOException::class)
    fun <NEW_PROJECT_DIR_FILE_TYPE:IFile> create(context: Context, newProjectDir: IFileSystem<NEW_PROJECT_DIR_FILE_TYPE>): Boolean {
        val migDoneFile: NEW_PROJECT_DIR_FILE_TYPE? = newProjectDir.open(context, MIGRATION_DONE_FILE_NAME)
        if (migDoneFile != null) {
            // Returns the result of createFileIfNotExists as given, unlike the cleanup marker,
            // which discards it.
            return migDoneFile.createFileIfNotExists(context, "*/*")
        } else {
            throw IOException("failed to open file handle for migration-done marker")
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <NEW_PROJECT_DIR_FILE_TYPE:IFile> exists(context: Context, newProjectDir: IFileSystem<NEW_PROJECT_DIR_FILE_TYPE>): Boolean {
        // As with create(), a null handle raises an IOException rather than reporting false.
        val migDoneFile: NEW_PROJECT_DIR_FILE_TYPE? = newProjectDir.open(context, MIGRATION_DONE_FILE_NAME)
        if (migDoneFile != null) {
            return migDoneFile.exists(context)
        } else {
            throw IOException("failed to open file handle for migration-done marker")
        }
    }
}
