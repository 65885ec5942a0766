/*
 * Provides the adapter item for an inline undo bar in the book overview list. Its diff checks
 * treat every UndoBarModel as the same item with unchanged content, and binding adds nothing. The
 * bar's title, undo icon and tap handler are all set once when the view holder is built. A tap
 * runs PhotobookOverviewEditor.runUndoRecreate with the project provider taken from the adapter
 * data.
 */
package de.brilaro.cewe.applib_book.overview.components.book.adapter

import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewInlineBarBinding
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor

class UndoBarModel : BookViewAdapterModelBase() {
    override val viewType: ViewType = ViewType.UndoBarView

    override fun isSameItem(other: DiffableItemCallback.DiffableItem) = other is UndoBarModel

    override fun isSameContent(other: DiffableItemCallback.DiffableItem) = when (other) {
        !is UndoBarModel -> false
        else -> true
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        // Only checks the holder type, and a holder of another type throws here; there is no
        // per-item state to bind.
        holder as UndoBarViewHolder
    }

    class UndoBarViewHolder(val adapterData: CreateViewHolder.AdapterData, val binding: PhotobookOverviewInlineBarBinding = PhotobookOverviewInlineBarBinding.inflate(LayoutInflater.from(adapterData.parent.context), adapterData.parent, false)) : ViewHolder(binding.root) {
        init {
            val projectProvider = adapterData.projectProvider
            binding.root.apply {
                title.setText(R.string.photobook_overview_undo)
                setBarListener { view ->
                    PhotobookOverviewEditor.runUndoRecreate(view.context, projectProvider)
                }
                leftDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ico_undo)
            }
        }

    }


}
