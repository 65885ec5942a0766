/*
 * Resolves relative paths against the root directory and walks the tree depth first, with siblings
 * visited in name order.
 */
package de.brilaro.android.abstractfile.impl

import android.content.Context
import de.brilaro.android.abstractfile.contracts.IFileSystem
import java.io.File

/**
 * The directory tree below a directory of the file system.
 */
class IOFileSystem(private val root: File) : IFileSystem<IOFileImpl> {
    override fun open(context: Context, relativePath: String) = IOFileImpl(File(root, relativePath))

    override fun walkRecursive(context: Context, visitor: (IOFileImpl) -> Unit) {
        fun walk(dir: File) {
            // A directory that cannot be listed (listFiles gives null) ends that branch without an
            // error.
            for (child in dir.listFiles()?.sortedBy { it.name } ?: return) {
                visitor(IOFileImpl(child))
                if (child.isDirectory) walk(child)
            }
        }
        walk(root)
    }

    override fun getRelativePath(file: IOFileImpl): String = file.file.relativeTo(root).invariantSeparatorsPath
}
