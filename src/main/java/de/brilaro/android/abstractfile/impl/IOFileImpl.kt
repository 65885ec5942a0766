/*
 * Wraps a java.io.File and answers each IFile call with the matching File operation, so every
 * result reflects the file system at the moment of the call.
 */
package de.brilaro.android.abstractfile.impl

import android.content.Context
import de.brilaro.android.abstractfile.contracts.IFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * An [IFile] on the file system.
 */
class IOFileImpl(val file: File) : IFile {
    override fun exists(context: Context) = file.exists()

    override fun isFile(context: Context) = file.isFile

    override fun isDir(context: Context) = file.isDirectory

    /**
     * File.mkdirs returns false when the directory already exists, so an existing directory is
     * counted as success too.
     */
    override fun mkdirs(context: Context) = file.mkdirs() || file.isDirectory

    override fun createFileIfNotExists(context: Context, mimeType: String): Boolean {
        if (file.exists()) return true
        file.parentFile?.mkdirs()
        // createNewFile returns false if the file appeared in the meantime; the exists check still
        // reports that as success.
        return file.createNewFile() || file.exists()
    }

    override fun delete(context: Context) = file.delete()

    override fun openInputStream(context: Context): InputStream = FileInputStream(file)

    override fun openOutputStream(context: Context, append: Boolean): OutputStream = FileOutputStream(file, append)
}
