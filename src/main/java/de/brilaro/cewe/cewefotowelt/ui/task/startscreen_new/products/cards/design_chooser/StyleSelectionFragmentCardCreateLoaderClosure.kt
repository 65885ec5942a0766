/*
 * Supplies style-selection previews by wrapping the style's DTId value in a one-element list and
 * returning it through a future that is already set before the method returns, so no loading
 * happens later.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser

import android.content.Context

import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView
import de.brilaro.core.concurrent.ListenableFuture
import de.brilaro.core.concurrent.SettableFuture

import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

class StyleSelectionFragmentCardCreateLoaderClosure internal constructor() : StyleSelectionPreviewView.PreviewLoader {
    // The style's own id serves as its single preview.
    override fun loadPreviews(
            context: Context,
            style: DTO
    ): ListenableFuture<List<Id>> {
        val out = SettableFuture.create<List<Id>>()
        // Calling get() on the DTId field gives the Id that goes into the list.
        out.set(
                listOf<Id>(
                        style.get(
                                DTId::class.java
                        ).get()
                )
        )
        return out
    }
}
