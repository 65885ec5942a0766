/*
 * Copies every path listed in an index file from an old project file system to a new one, hashing
 * each file before and after the copy. runMigration first creates the index in the new file
 * system, or reuses an existing one, and checks the space it needs against allocatable storage. It
 * then walks the listed paths, creating directories or copying and verifying files, and records
 * each verified file through IndexFile.markDone. Progress moves from Preparing through Copying
 * percentages to Cleanup. At the end it can write a done-marker, then deletes the index file.
 */
package de.brilaro.cewe.applib.core.sdk30.migration

import android.content.Context
import android.os.Build
import android.os.storage.StorageManager

import androidx.core.content.ContextCompat

import de.brilaro.android.abstractfile.contracts.IFile
import de.brilaro.android.abstractfile.contracts.IFileSystem
import de.brilaro.cewe.applib.core.sdk30.migration.exceptions.IOMigrationException
import de.brilaro.cewe.applib.core.sdk30.migration.exceptions.IndexFileException
import de.brilaro.cewe.applib.core.sdk30.migration.exceptions.NotEnoughSpaceException
import de.brilaro.cewe.applib.core.sdk30.migration.file.IndexFile
import de.brilaro.cewe.applib.core.sdk30.migration.file.MigrationDoneMarkerFile
import de.brilaro.cewe.applib.core.sdk30.migration.util.hashInputStream
import de.brilaro.cewe.applib.core.sdk30.migration.util.MigrationProgress

import io.Streams

import java.io.IOException

import org.slf4j.LoggerFactory

class SDK30Migration<OLD_PROJECT_DIR_FILE: IFile, NEW_PROJECT_DIR_FILE: IFile>(
    private val context: Context,
    private val oldProjectDir: IFileSystem<OLD_PROJECT_DIR_FILE>,
    private val newProjectDir: IFileSystem<NEW_PROJECT_DIR_FILE>,
) {
    private val logger = LoggerFactory.getLogger(SDK30Migration::class.java)
    /**
     * Opened lazily under INDEX_FILE_NAME in the new file system; the first access throws
     * IOMigrationException if open returns null, so runMigration fails before any copying starts.
     */
    private val indexFile: NEW_PROJECT_DIR_FILE by lazy {
        val opened = newProjectDir.open(context, INDEX_FILE_NAME)

        if (opened == null) throw IOMigrationException("failed to open index file")

        opened
    }

    fun runMigration(progress: MigrationProgress, runOnce: Boolean = true) {
        logger.debug("starting migration")
        progress.signalProgress(MigrationProgress.Progress.Preparing)

        // With no index file, the value returned by IndexFile.create is the space needed; with an
        // existing index, the size of the old project directory is measured instead.
        val spaceNeeded = if (!indexFile.isFile(context)) {
            val result = IndexFile.create(
                context, oldProjectDir, indexFile, newProjectDir
            )
            if (result.hasErr()) {
                if (SDK30MigrationWorker.ESCAPE_FROM_MIGRATION_EMPTY_STORAGE) {
                    throw NotEnoughSpaceException(
                        "Failed to write index file to disk, ",
                        IOException("Not enough disk space")
                    )
                }

                throw IndexFileException("failed to create index file", result.err as IOException)
            }

            logger.debug("created index file")

            result.get()
        } else {
            logger.debug("using existing index file")

            IndexFile.getDirectorySize(context, oldProjectDir)
        }

        // On API 26 and later, the allocatable bytes of the volume holding the new project
        // directory are used, falling back to the default volume if the lookup throws; older
        // versions read usableSpace of that directory.
        val availableSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager = ContextCompat.getSystemService(context, StorageManager::class.java) as StorageManager

            try {
                storageManager.getAllocatableBytes(storageManager.getUuidForPath(SDK30MigrationWorker.getNewProjectDirFile(context)))
            } catch (e: Exception) {
                storageManager.getAllocatableBytes(StorageManager.UUID_DEFAULT)
            }
        } else {
            SDK30MigrationWorker.getNewProjectDirFile(context).usableSpace
        }

        // For example, 500 bytes needed against 400 available throws here, and the shared flag
        // stays set for later runs in the same process.
        if (spaceNeeded > availableSpace) {
            SDK30MigrationWorker.ESCAPE_FROM_MIGRATION_EMPTY_STORAGE = true

            throw NotEnoughSpaceException(
                "Not enough disk space for migrating all projects.",
                IOException("Not enough disk space")
            )
        }

        val paths = IndexFile.getPaths(context, indexFile)

        if (paths.hasErr()) throw IndexFileException("failed to read paths from index file", paths.err as IOException)

        val list = paths.get() as List<String>
        val totalPaths = list.size

        logger.debug("got paths, {} paths to copy", totalPaths)

        // Counts finished paths, directories included, for the progress value. Copying covers 30
        // to 100 percent: after 5 of 20 paths, 30 + 0.25 * 70 = 47.5, truncated to 47. An empty
        // list skips the loop, so no division by zero happens.
        var i = 0

        for (filePath in list) {
            try {
                val targetFile = newProjectDir.open(context, filePath) ?: throw IOMigrationException("failed to open file to write to at $filePath")
                val sourceFile = oldProjectDir.open(context, filePath) ?: throw IOMigrationException("failed to open file to read from at $filePath")

                // A missing source aborts the whole migration instead of skipping that path.
                if (!sourceFile.exists(context)) throw IOMigrationException("File to copy '$filePath', the old files does not exists anymore")

                // Directories are only created; they are neither hashed nor marked done in the
                // index.
                if (sourceFile.isDir(context)) {
                    targetFile.mkdirs(context)

                    if (!targetFile.isDir(context)) throw IOMigrationException("Failed to create directory '$filePath'")

                    i++

                    progress.signalProgress(MigrationProgress.Progress.Copying(30 + ((i.toFloat() / totalPaths) * 70).toInt()))

                    continue
                }

                if (!targetFile.exists(context)) {
                    if (!targetFile.createFileIfNotExists(context, "*/*")) throw IOMigrationException("Failed to create file '$filePath'")
                }

                // The source is read twice, once here for the hash and once for the copy.
                val startHash = sourceFile.openInputStream(context).use { hashInputStream(it) }

                logger.debug("starting copy from {} to {}", sourceFile, targetFile)

                sourceFile.openInputStream(context).use { input ->
                    targetFile.openOutputStream(context).use { output ->
                        Streams.transfer(input, output)
                        output.flush()
                    }
                }

                val endHash = targetFile.openInputStream(context).use { hashInputStream(it) }

                // A mismatch aborts before the path is marked done.
                if (startHash != endHash) throw IOMigrationException("Hash mismatch after copying file, file system corrupt?")

                logger.debug("copy from {} to {} was successful", sourceFile, targetFile)

                // Only a verified copy is recorded, stored in the index as its hash together with
                // its path.
                val result = IndexFile.markDone(context, indexFile, endHash.hash, filePath)

                if (result.hasErr()) throw IOMigrationException("failed to mark result as done", result.err)

                logger.debug("marked {} as done", endHash)

                i++

                progress.signalProgress(MigrationProgress.Progress.Copying(30 + ((i.toFloat() / totalPaths) * 70).toInt()))
            } catch (e: IOException) {
                // Wraps the IOException with the path being copied.
                throw IOMigrationException("failed to copy file $filePath", e)
            }
        }

        logger.debug("migration finished")

        progress.signalProgress(MigrationProgress.Progress.Cleanup)

        // Failures to write the marker are only logged, so cleanup still reaches the index
        // deletion.
        if (runOnce) {
            try {
                val result = MigrationDoneMarkerFile.create(context, newProjectDir)

                if (!result) logger.error("failed to create migration-done marker file")
            } catch (e: IOException) {
                logger.error("failed to create migration-done marker file", e)
            }

            logger.debug("wrote migration-done marker file")
        }

        // Deletion comes last; if it fails, the method throws even though every file was copied.
        val deleteResult = indexFile.delete(context)

        if (!deleteResult) {
            throw IOMigrationException("failed to delete index file")
        }
    }

    companion object {
        /**
         * The index file name begins with IGNORE_FILE_PREFIX.
         */
        const val INDEX_FILE_NAME = "._sdk_30_migration"
        const val IGNORE_FILE_PREFIX = "._"
    }
}
