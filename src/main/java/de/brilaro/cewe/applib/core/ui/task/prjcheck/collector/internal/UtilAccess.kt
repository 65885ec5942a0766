/*
 * Checks that a data-source resource can be opened and holds at least one byte, and sorts failures
 * by their cause chain. checkAccess first refreshes the cache entry for the id, then reads through
 * the id's own data source. isFileNotFoundError and isAccessDeniedError let callers classify a
 * failure from it or from elsewhere.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.log.Log
import std.None
import std.Result
import std.traceSequence
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DSHandle
import std.datasource.DataSource
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id
import std.datasource.implementations.DataSourceCache
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

object UtilAccess {
    @Throws(IOException::class)
    private fun checkNotEmpty(input: InputStream): Result<None, DSErr> {
        // Reads a single byte only. An immediate end of stream marks the resource as empty,
        // reported as ResourceNotFound, so isFileNotFoundError treats it like a missing file.
        return if (input.read() == -1) {
            Result.err(DSErr(DSErr.DSErrType.ResourceNotFound))
        } else Result.none()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun checkAccess(pool: DataSourcePool, id: Id): Result<None, DSErr> {
        val cache: DataSource = if (pool.cache.isPresent) pool.cache.get() else VFS.getCache()

        val dataSource: DSHandle = pool.getDataSource(id.getDataSourceId()).get()

        // The read runs only after updateId succeeds; an updateId error is returned unchanged.
        return DataSourceCache.updateId(
            cache, pool, id
        ).flatMap {
            DS.read(
                dataSource, id
            ) { inputStream -> checkNotEmpty(inputStream) }
        }.also { result ->
            Interrupt.check()
            if (result.hasErr()) {
                Interrupt.rethrow(result.err.asException())
                Log.e(UtilAccess::class.java, "Check failed for $id", result.err.asException())
            } else {
                Log.d(UtilAccess::class.java, "Check succeeded for $id")
            }
        }

    }

    @JvmStatic
    fun isFileNotFoundError(throwable: Throwable): Boolean {
        // Walks the whole trace sequence, so a FileNotFoundException wrapped deep among the causes
        // still counts.
        return throwable.traceSequence.any { t ->
            (t is FileNotFoundException) || ((t is DSErr) && t.type == DSErr.DSErrType.ResourceNotFound)
        }
    }

    @JvmStatic
    fun isAccessDeniedError(throwable: Throwable): Boolean {
        return throwable.traceSequence.any { t ->
            (t is DSErr) && (t.type == DSErr.DSErrType.PermissionDenied || t.type == DSErr.DSErrType.AuthenticationDenied)
        }
    }
}
