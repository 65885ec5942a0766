/*
 * Resolves its DocumentFile lazily. A uri-backed instance wraps its uri as a tree or single
 * document, while a name-backed one looks its name up in the parent's document and caches the uri
 * it finds. The create calls make missing parents first, then create the document in the parent
 * and keep its uri, so later calls skip the lookup.
 */
package de.brilaro.android.abstractfile.impl

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import de.brilaro.android.abstractfile.contracts.IFile
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

/**
 * An [IFile] behind the storage access framework: a document uri, or a name in a parent
 * directory document that is created when asked to.
 */
class SAFFileImpl private constructor(private var uri: Uri?, private val parent: SAFFileImpl?, private val name: String?) : IFile {
    constructor(uri: Uri) : this(uri, null, null)

    internal constructor(parent: SAFFileImpl, name: String) : this(null, parent, name)

    internal fun document(context: Context): DocumentFile? {
        uri?.let {
            return if (android.provider.DocumentsContract.isTreeUri(it)) DocumentFile.fromTreeUri(context, it)
            else DocumentFile.fromSingleUri(context, it)
        }
        // A missing name, parent or child gives null, and uri stays null, so a later call searches
        // again.
        val found = parent?.document(context)?.findFile(name ?: return null) ?: return null
        uri = found.uri
        return found
    }

    override fun exists(context: Context) = document(context)?.exists() == true

    override fun isFile(context: Context) = document(context)?.isFile == true

    override fun isDir(context: Context) = document(context)?.isDirectory == true

    override fun mkdirs(context: Context): Boolean {
        if (isDir(context)) return true
        val parentDir = parent ?: return false
        // Recurses up the parent chain; a uri-backed root that is not a directory cannot be
        // created, so the whole chain returns false.
        if (!parentDir.mkdirs(context)) return false
        val created = parentDir.document(context)?.createDirectory(name ?: return false) ?: return false
        uri = created.uri
        return true
    }

    override fun createFileIfNotExists(context: Context, mimeType: String): Boolean {
        if (exists(context)) return true
        val parentDir = parent ?: return false
        if (!parentDir.mkdirs(context)) return false
        val created = parentDir.document(context)?.createFile(mimeType, name ?: return false) ?: return false
        uri = created.uri
        return true
    }

    override fun delete(context: Context) = document(context)?.delete() == true

    override fun openInputStream(context: Context): InputStream {
        val doc = document(context) ?: throw FileNotFoundException(name ?: uri.toString())
        return context.contentResolver.openInputStream(doc.uri) ?: throw FileNotFoundException(doc.uri.toString())
    }

    override fun openOutputStream(context: Context, append: Boolean): OutputStream {
        val doc = document(context) ?: throw FileNotFoundException(name ?: uri.toString())
        // Mode "wt" truncates existing content; "wa" appends to it.
        return context.contentResolver.openOutputStream(doc.uri, if (append) "wa" else "wt")
            ?: throw FileNotFoundException(doc.uri.toString())
    }

    /**
     * Names from the root down to this file; the uri-backed root contributes no name.
     */
    internal fun relativeName(): List<String> = (parent?.relativeName() ?: emptyList()) + listOfNotNull(name)
}
