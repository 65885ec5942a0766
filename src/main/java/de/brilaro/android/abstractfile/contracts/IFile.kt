package de.brilaro.android.abstractfile.contracts

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A file or directory, on the file system or behind the storage access framework.
 */
interface IFile {
    fun exists(context: Context): Boolean

    fun isFile(context: Context): Boolean

    fun isDir(context: Context): Boolean

    /** Creates this directory and the missing ones above it; true if it exists afterwards. */
    fun mkdirs(context: Context): Boolean

    /** Creates this file empty unless it exists; true if it exists afterwards. */
    fun createFileIfNotExists(context: Context, mimeType: String): Boolean

    fun delete(context: Context): Boolean

    @Throws(IOException::class)
    fun openInputStream(context: Context): InputStream

    @Throws(IOException::class)
    fun openOutputStream(context: Context): OutputStream = openOutputStream(context, false)

    @Throws(IOException::class)
    fun openOutputStream(context: Context, append: Boolean): OutputStream
}
