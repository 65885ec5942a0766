/*
 * Builds files as chains of named children under the tree uri, so each path is resolved only on
 * first use. Walking lists each directory's documents in name order and visits each one before its
 * contents.
 */
package de.brilaro.android.abstractfile.impl

import android.content.Context
import android.net.Uri
import de.brilaro.android.abstractfile.contracts.IFileSystem

/**
 * The directory tree below a tree document of the storage access framework.
 */
class SAFFileSystem(treeUri: Uri) : IFileSystem<SAFFileImpl> {
    private val root = SAFFileImpl(treeUri)

    override fun open(context: Context, relativePath: String): SAFFileImpl =
        relativePath.split('/').filter { it.isNotEmpty() }.fold(root) { dir, name -> SAFFileImpl(dir, name) }

    override fun walkRecursive(context: Context, visitor: (SAFFileImpl) -> Unit) {
        fun walk(dir: SAFFileImpl) {
            val children = dir.document(context)?.listFiles() ?: return
            for (child in children.sortedBy { it.name }) {
                // Children that report no name are skipped, along with anything below them.
                val file = SAFFileImpl(dir, child.name ?: continue)
                visitor(file)
                if (child.isDirectory) walk(file)
            }
        }
        walk(root)
    }

    override fun getRelativePath(file: SAFFileImpl) = file.relativeName().joinToString("/")
}
