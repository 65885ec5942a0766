/*
 * Supplies a PreviewLoader whose future is already complete when returned, holding a one-element
 * list with the style's DTId.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context

import de.brilaro.core.concurrent.ListenableFuture
import de.brilaro.core.concurrent.SettableFuture

import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

/**
 * Default loader: the only preview is the id of the style itself.
 */
class StyleAdapterCompanionCreateDefaultLoaderClosure internal constructor() : StyleSelectionPreviewView.PreviewLoader {
    /**
     * The future is set before it is returned, so listeners that callers add run without any
     * asynchronous loading.
     */
    override fun loadPreviews(context: Context, style: DTO): ListenableFuture<List<Id>> {
        val listenableFuture = SettableFuture.create<List<Id>>()
        listenableFuture.set(listOf(
                style.get(DTId::class.java).get()
        ))
        return listenableFuture
    }
}
