/*
 * Exposes a throwaway folder in the app cache as a data source. On first use it creates a randomly
 * named folder under the cache. Every transaction is then run on a subset of the default virtual
 * file system rooted at that folder, and delete() removes the folder with its contents.
 */
package de.brilaro.cewe.applib.core.utils.renderExecutor

import android.content.Context
import std.Function
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DataSource
import std.datasource.DataSourceTransaction
import std.datasource.VFS
import std.datasource.abstractions.dao.Path
import std.datasource.abstractions.ds.DSPathSubSet
import java.io.File
import java.util.UUID

class TempDataSource(context: Context) : DataSource {
    override fun getId(): String = "tempDS"


    /**
     * Each instance gets its own random folder, and mkdirs runs only on first access.
     */
    private val tmp by lazy {
        File(context.cacheDir, "${this.id}/${UUID.randomUUID()}").apply { mkdirs() }
    }

    private val delegate by lazy {

        // The subset is built once, on the first execute call, and reused afterwards.
        DS.executeTransaction(VFS.getDefault(), DataSource.IsolationLevel.Default) { src ->
            Result.ok(
                src
                    .getAbstraction(DSPathSubSet::class.java)
                    .get()
                    .subset(this.id, Path.parse(tmp.absolutePath).get())
                    .get()
            )
        }.get()
    }

    override fun <T : Any?> execute(
        isolationLevel: DataSource.IsolationLevel,
        transactionFunc: Function<Result<T, DSErr>, DataSourceTransaction>
    ): Result<T, DSErr> {
        return delegate.execute(isolationLevel, transactionFunc)
    }

    fun delete() {
        tmp.deleteRecursively()
    }
}
