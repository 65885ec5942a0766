package de.brilaro.cewe.applib.core.sdk30.migration.file

import android.content.Context
import android.os.Build
import android.os.StatFs
import android.os.storage.StorageManager

import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile

import de.brilaro.android.abstractfile.contracts.IFile
import de.brilaro.android.abstractfile.contracts.IFileSystem
import de.brilaro.android.abstractfile.util.readText
import de.brilaro.cewe.applib.core.sdk30.migration.SDK30MigrationWorker
import de.brilaro.cewe.applib.core.sdk30.migration.util.countStreamDataInByte
import de.brilaro.cewe.applib.core.sdk30.migration.util.hashInputStream
import de.brilaro.cewe.applib.core.sdk30.migration.util.hashString
import de.brilaro.cewe.applib.core.sdk30.migration.util.MigrationProgress

import java.io.File
import java.io.IOException

import org.slf4j.LoggerFactory

import std.None
import std.Result

object IndexFile {

    /**
     * Files and directories that should be excluded from being part of the index.
     */
    private val EXCLUDED_FILES = arrayOf("index/", "wiz.lock")

    /**
     * Check if a path should be excluded from being part of the index
     */
    private fun shouldExcludeFileFromIndex(path: String): Boolean {
        // Substring match: any path containing "index/" or "wiz.lock" anywhere is skipped, not
        // only entries at the top level.
        return EXCLUDED_FILES.any { path.contains(it) }
    }


    /**
     * Create an index file from a directory in the old location. This index file contains
     * all the paths that are to be moved to the new location
     */
    fun <OLD_PROJECT_DIR_FILE_TYPE : IFile, NEW_PROJECT_DIR_FILE_TYPE : IFile, INDEX_FILE : IFile>
            create(
        context: Context,
        oldProjectDir: IFileSystem<OLD_PROJECT_DIR_FILE_TYPE>,
        indexFile: INDEX_FILE,
        newProjectDir: IFileSystem<NEW_PROJECT_DIR_FILE_TYPE>
    ): Result<Long, IOException> {

        val logger = LoggerFactory.getLogger(IndexFile::class.java)

        val blockSize = StatFs(context.getExternalFilesDir(null)?.absolutePath).blockSizeLong

        val data = IndexFileData()

        //number of files in the old location, used for the progress
        val countFiles = convertFilesAndCount(context, oldProjectDir)

        if (countFiles == 0) {
            //no files to migrate, write an empty index file
            indexFile.openOutputStream(context).use { out ->
                val content = data.serialize().toByteArray(Charsets.UTF_8)
                out.write(content)
                out.flush()
            }
            // With no files there is nothing to copy, so the reported size is 0. The empty file
            // still exists so later reads of it succeed.
            return Result.ok(0L)
        } else {
            var directorySize = 0L
            var fileProgressCount = 0

            val alreadyPresentProjectDirectories = mutableSetOf<String>()
            try {
                // The walk has to visit a project directory before its contents. Otherwise files
                // inside an already migrated project would be hashed and indexed before the folder
                // is marked as present.
                oldProjectDir.walkRecursive(context) { currFile ->
                    val relativePath = oldProjectDir.getRelativePath(currFile)

                    // Check if the path contains a project directory which we previously marked as already present
                    // in the new location
                    val shouldBeIgnored = alreadyPresentProjectDirectories.any { relativePath.split("/").contains(it) }
                    if (shouldBeIgnored) {
                        logger.debug("marking {} as ignore, because project dir is already migrated", relativePath)
                        return@walkRecursive
                    }


                    if (currFile.isFile(context)) {
                        // check if the current path is marked for being excluded from the index
                        if (shouldExcludeFileFromIndex(relativePath)) {
                            return@walkRecursive
                        }
                        val inputStream = currFile.openInputStream(context)
                        inputStream.use { iStream ->
                            val hash = hashInputStream(iStream)

                            fileProgressCount++
                            val fullBlockSize = blockSize - (hash.size % blockSize)
                            directorySize += hash.size.toLong() + fullBlockSize
                            logger.debug("Create: hash: {} path: {}", hash.hash, relativePath)
                            data.set(hash.hash, relativePath)

                            // Progress is sent on every tenth file and on the last one. The value
                            // is scaled to 0..30, so 45 of 90 files reports 15.
                            if ((fileProgressCount % 10 == 0) && (fileProgressCount < countFiles) ||
                                (fileProgressCount == countFiles)
                            ) {


                                SDK30MigrationWorker.signalProgress(
                                    MigrationProgress.Progress.Copying(
                                        (
                                            (
                                                fileProgressCount.toFloat() / countFiles
                                            ) * 30
                                            ).toInt()
                                    )
                                )
                            }
                        }
                    } else {
                        // check if the current path denotes a project directory
                        val maybeProjectFolder = getProjectFolderFromPath(relativePath)
                        logger.debug("{} is project folder: {}", relativePath, maybeProjectFolder != null)
                        if (maybeProjectFolder != null) {
                            // if we already copied this project folder to new location,
                            // we mark it as 'already present' and we
                            // don't migrate any files inside that folder
                            val newFile = newProjectDir.open(context, relativePath)
                            // Only a project directory that already exists in the new location is
                            // skipped. Subdirectories inside a project are always indexed with
                            // their path as key.
                            if (newFile?.exists(context) == true) {
                                logger.debug("marking {} as already present", maybeProjectFolder)
                                alreadyPresentProjectDirectories.add(maybeProjectFolder)
                                return@walkRecursive
                            }
                        }
                        /*
                            We also need directories in our list. Since we don't have a hash,
                            we just use the relativePath as key. It is unique.
                         */
                        logger.debug("Create: path: {}", relativePath, relativePath)

                        // Directories are stored with the path as both hash and path. The key
                        // still serializes as "path___path", so the parsing rule in IndexFileKey
                        // applies here as well.
                        data.set(relativePath, relativePath)
                        //add one block for a directory
                        directorySize += blockSize
                    }
                }

                // When we don't have any project folders, that are not already in the new destionation,
                // there is no point in migration anything at all
                val hasAnyProjectFolders = data.getPaths().any { getProjectFolderFromPath(it) != null }
                // If no project folder remains, every leftover file is dropped and an empty index
                // is written, so nothing gets migrated.
                if (!hasAnyProjectFolders) {
                    logger.debug("Clearing index file, because no projects folders need to be migrated")
                    data.clear()
                }


                // compute hash of the content that will be written to the file,
                // for checking later
                val serialized = data.serialize()
                // The hash is taken over the exact string that gets written. This is compared
                // against a fresh read-back after the write, so a short or corrupted write is
                // caught before the index is trusted.
                val wantHash = hashString(serialized)

                //Compare the size of the directory with the remaining storage of the device
                //enough capacity --> move on
                //not enough capacity --> throw exception that actually really ends the whole migration, not
                //like the other exceptions here
                val indexFileAsBytes = serialized.toByteArray()
                val sizeOfIndexFile = indexFileAsBytes.size.toLong()
                val spaceAboveBlockSize = sizeOfIndexFile % blockSize
                // Rounds the index file up to whole blocks the same way as data files do. An exact
                // multiple reserves one extra block.
                val spaceNeededForIndexFile = sizeOfIndexFile + blockSize - spaceAboveBlockSize

                var allocatableBytes = 0L
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //Storage check via the StorageManager
                    var storageStatsManagerSrc: StorageManager = ContextCompat.getSystemService(
                        context,
                        StorageManager::class.java
                    )!!

                    try {
                        // Asks for the allocatable bytes on the volume that holds the new project
                        // directory. If resolving that volume's UUID or querying it throws, the
                        // default internal volume is used instead.
                        allocatableBytes = storageStatsManagerSrc.getAllocatableBytes(
                            storageStatsManagerSrc.getUuidForPath(
                                SDK30MigrationWorker.getNewProjectDirFile(
                                    context
                                )
                            )
                        )
                    } catch (catchItAndTryADefaultPlan: Exception) {
                        allocatableBytes = storageStatsManagerSrc.getAllocatableBytes(
                            StorageManager.UUID_DEFAULT
                        )
                    }
                } else {
                    val file = SDK30MigrationWorker.getNewProjectDirFile(context)
                    allocatableBytes = file.usableSpace
                }
                //Check if the space is enough for creating the index file
                if (spaceNeededForIndexFile > allocatableBytes) {
                    // This flag tells the worker to abort the whole migration. Every other error
                    // returned from here only fails the index write.
                    SDK30MigrationWorker.ESCAPE_FROM_MIGRATION_EMPTY_STORAGE = true
                    return Result.err(IOException("Not enough disk space for creating the index file"))
                }
                //add one block for the markerdonefile and one block the whole directory
                directorySize += blockSize * 2


                // writing the file and syncing the file system
                indexFile.openOutputStream(context).use { out ->
                    out.write(indexFileAsBytes)
                    out.flush()
                }

                // read the file again and compute the hash - this represents what really ended
                // up on the filesystem
                val newContent = indexFile.readText(context)
                val gotHash = hashString(newContent)

                // compare the hash we want and what really was written, return an error if it
                // does not match
                if (wantHash != gotHash) {
                    return Result.err(
                        IOException(
                            "Failed to write index file to disk, " +
                                "hashes are not equal after write"
                        )
                    )
                }

                // All good!
                return Result.ok(directorySize)
            } catch (e: IOException) {
                return Result.err(e)
            }
        }
    }

    /**
     * Check if a path denotes a project directory and return
     * the project directory name
     */
    private fun getProjectFolderFromPath(path: String): String? {

        // passed path: files/wiz/WIZ10179635
        // we want to extract 'WIZ10179635' --> project directory
        val pathSegments = path.split("/").filter { it != "" }
        // Segments are split on "/" with empty pieces dropped, so leading, trailing or doubled
        // slashes don't matter. For "files/wiz/WIZ1/" the segments are [files, wiz, WIZ1], i is 1
        // and the one remaining segment is returned. Only the first "wiz" segment is looked at.
        val i = pathSegments.indexOf("wiz")

        if (i == -1 || pathSegments.size <= i) {
            return null
        }

        // When "wiz" is the last segment this sublist is empty, so the path is the wiz directory
        // itself and null is returned below.
        val folderSegments = pathSegments.subList(i + 1, pathSegments.size)
        // if there next folder after wiz is a project folder (= previous check succeeded),
        // and the next folder after the project directory is not empty,
        // we don't have a project directory, but a subdirectory
        return if (folderSegments.size == 1) {
            val projectFolder = folderSegments[0]
            projectFolder
        } else {
            null
        }
    }

    /**
     * Gets the directory size in both byte and file-vise variant to displays progress
     * to the users via ui
     */
    fun <OLD_PROJECT_DIR_FILE_TYPE : IFile> getDirectorySize(
        context: Context,
        oldProjectDir: IFileSystem<OLD_PROJECT_DIR_FILE_TYPE>
    ): Long {
        //How many files the process has to go through
        val countFiles = convertFilesAndCount(context, oldProjectDir)
        var directorySize = 0L
        val blockSize = StatFs(context.getExternalFilesDir(null)?.absolutePath).blockSizeLong

        var filesProgressCount = 0F
        // Unlike create, this walk does not skip project folders that were already migrated, so
        // the estimate can be larger.
        oldProjectDir.walkRecursive(context) { currFile ->
            val relativePath = oldProjectDir.getRelativePath(currFile)

            if (currFile.isFile(context)) {

                // check if the current path is marked for being excluded from the index
                if (shouldExcludeFileFromIndex(relativePath)) {
                    return@walkRecursive
                }

                currFile.openInputStream(context).use { iStream ->
                    val countStreamDataInByte = countStreamDataInByte(iStream)


                    filesProgressCount++
                    if ((filesProgressCount % 10 == 0f) && (filesProgressCount < countFiles) || filesProgressCount.toInt() == countFiles) {
                        SDK30MigrationWorker.signalProgress(
                            MigrationProgress.Progress.Copying(
                                (
                                    (
                                        filesProgressCount / countFiles
                                        ) * 30
                                    ).toInt()
                            )
                        )
                    }
                    val fullBlockSize = blockSize - (countStreamDataInByte % blockSize)
                    directorySize += countStreamDataInByte + fullBlockSize
                }
            } else {
                directorySize += blockSize
            }
        }

        //add one block for the markerdonefile and one block the whole directory
        directorySize += blockSize * 2

        return directorySize
    }



    /**
     * Remove a file from the index file, for the files that were
     * successfully copied
     */
    fun markDone(
        context: Context,
        file: IFile,
        hash: String,
        path: String
    ): Result<None, IOException> {
        return try {
            // de-serialize the data
            val content = file.readText(context)
            val data = IndexFileData.deserialize(content)

            // remove the hash from the file to mark its completion
            data.remove(hash, path)

            // serialize the data and note the hash for later integrity check
            val serialized = data.serialize()
            val wantHash = hashString(serialized)

            // writing the file and syncing the file system
            file.openOutputStream(context).use { out ->
                out.write(serialized.toByteArray())
                out.flush()
            }

            // read the file again and compute the hash - this represents what really ended
            // up on the filesystem
            val fileRead = file.readText(context)
            val gotHash = hashString(fileRead)

            // compare the hash we want and what really was written, return an error if it
            // does not match
            if (wantHash != gotHash) {
                return Result.err(
                    IOException("Failed to update index file: Integrity check failed")
                )
            }

            // All good!
            Result.none()
        } catch (e: IOException) {
            Result.err(e)
        }
    }

    /**
     * Obtain a list of all paths from the index file that
     * are not marked as done
     */
    fun getPaths(context: Context, file: IFile): Result<List<String>, IOException> {
        return try {
            val content = file.readText(context)
            val data = IndexFileData.deserialize(content)
            Result.ok(data.getPaths())
        } catch (e: IOException) {
            Result.err(e)
        }
    }

    /**
     * Count all files within the directory, including subdirectories.
     */
    fun convertFilesAndCount(context: Context, directory: IFileSystem<out IFile>): Int {

        // Files excluded from the index are still counted here, so progress may never hit
        // countFiles exactly and the final report can be skipped.
        return directory.listRecursive(context)
            .filter { it.isFile(context) }
            .count()
    }


    /**
     * Operations to expose the age-old Java File implementation to count
     * all files within a directory
     */
    fun countFiles(files: Array<File>?): Int {
        // listFiles returns null for unreadable paths or non-directories; such entries count as
        // zero.
        if (files == null) {
            return 0
        }

        var count = 0
        for (file in files) {
            count++

            if (file.isDirectory) {
                // A directory is not counted itself; only the files found under it are added.
                count--
                count += countFiles(file.listFiles())
            }
        }
        return count
    }

    /**
     * Count all files within DocumentFile directories
     */
    fun countFiles(files: Array<DocumentFile>): Int {
        var count = 0
        for (file in files) {
            count++

            if (file.isDirectory) {
                count--
                count += countFiles(file.listFiles())
            }
        }
        return count
    }

    /**
     * A class for creating and working with an index file. This contains
     * a list of hashes and paths which relate to the files that are
     * to be copied from the old location to the new location
     */
    internal class IndexFileData() {
        data class IndexFileKey(val hash: String, val path: String) {
            fun serialize(): String {
                return hash + KEY_DIVIDER + path
            }

            companion object {

                const val KEY_DIVIDER = "___"
                fun deserialize(input: String): IndexFileKey {
                    // A hash or path that itself contains "___" splits wrongly. Only the first two
                    // pieces are kept and the rest is lost.
                    val pieces = input.split(KEY_DIVIDER)
                    if (pieces.size < 2) {
                        throw IOException("Malformed index file key")
                    }
                    return IndexFileKey(pieces[0], pieces[1])
                }
            }
        }

        /**
         * LinkedHashMap keeps insertion order, so the serialized index and getPaths follow walk
         * order.
         */
        val files = LinkedHashMap<IndexFileKey, String>()

        fun getPaths(): List<String> {
            return files.values.toList()
        }

        fun clear() {
            files.clear()
        }

        fun set(hash: String, path: String) {
            files[IndexFileKey(hash, path)] = path
        }

        operator fun get(hash: String, path: String): String? {
            return files[IndexFileKey(hash, path)]
        }

        fun remove(hash: String, path: String) {
            files.remove(IndexFileKey(hash, path))
        }

        fun serialize(): String {
            return files.entries.joinToString(
                separator = "\n",
                transform = IndexFileIndexFileDataSerializeJoinedClosure
            )
        }

        companion object {
            const val FIELD_DIVIDER = "::"
            fun deserialize(contents: String): IndexFileData {
                val data = IndexFileData()
                // An empty string, such as a cleared index, gives empty data instead of a single
                // unparseable line.
                if (contents.isEmpty()) {
                    return data
                }
                // Each line is "hash___path::path". A path containing "::" gets cut, and a line
                // with no "::" throws an IOException.
                contents.split("\n").forEach {
                    val lineSplit = it.split(FIELD_DIVIDER)
                    if (lineSplit.size < 2) {
                        throw IOException("Malformed index file line")
                    }
                    data.files[IndexFileKey.deserialize(lineSplit[0])] = lineSplit[1]
                }

                return data
            }
        }
    }

}
