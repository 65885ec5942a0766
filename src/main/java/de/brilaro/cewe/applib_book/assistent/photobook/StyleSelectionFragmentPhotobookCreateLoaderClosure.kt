/*
 * Loads the preview ids for a style DTO as a task on this loader's own ForkedExecutorService and
 * keeps each result in a per-style map. A later request for the same style returns the stored list
 * without calling getPreviewIds again.
 */
package de.brilaro.cewe.applib_book.assistent.photobook

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView
import de.brilaro.cewe.applib_book.ui.task.assistent.UtilDesignPreviews
import de.brilaro.core.concurrent.ListenableFuture
import de.brilaro.core.concurrent.ListeningExecutorService
import de.brilaro.core.concurrent.MoreExecutors
import de.brilaro.core.concurrent.executors.ForkedExecutorService
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction
import std.datasource.DTO
import std.datasource.abstractions.dao.Id
import java.util.concurrent.Callable

class StyleSelectionFragmentPhotobookCreateLoaderClosure internal constructor(private val orientation: DataSourceOnlineAssetsTransaction.PreviewOrientation) : StyleSelectionPreviewView.PreviewLoader {
    private val executor: ListeningExecutorService =
        MoreExecutors.listeningDecorator(ForkedExecutorService(4, ThreadGroup("PreviewLoader")))

    private val cache = mutableMapOf<DTO, List<Id>>()

    override fun loadPreviews(context: Context, style: DTO): ListenableFuture<List<Id>> {
        return executor.submit(Callable {
            // The lock is held only for lookup and store, not during the fetch, so different
            // styles load in parallel; two parallel requests for one uncached style both fetch,
            // and the later store stays.
            synchronized(cache) {
                val cacheHit = cache[style]
                if (cacheHit != null) {
                    return@Callable cacheHit
                }
            }
            val ids = UtilDesignPreviews.getPreviewIds(context, orientation, style)
            synchronized(cache) {
                cache[style] = ids
            }
            ids
        })
    }
}
