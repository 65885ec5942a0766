package de.brilaro.android.abstractfile.contracts

import android.content.Context

/**
 * A directory tree whose files are addressed by paths relative to its root.
 */
interface IFileSystem<F : IFile> {
    /** The file at the relative path, which need not exist yet; null if it cannot be addressed. */
    fun open(context: Context, relativePath: String): F?

    /** Visits every file and directory below the root, each directory before its contents. */
    fun walkRecursive(context: Context, visitor: (F) -> Unit)

    fun listRecursive(context: Context): List<F> {
        val all = mutableListOf<F>()
        walkRecursive(context) { all.add(it) }
        return all
    }

    /** The path of a file of this tree relative to its root, with '/' between the names. */
    fun getRelativePath(file: F): String
}
