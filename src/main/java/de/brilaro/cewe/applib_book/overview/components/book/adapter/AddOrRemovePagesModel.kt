/*
 * Renders the overview row with a minus icon and a plus icon that remove or add pages in the
 * photobook. The view holder inflates the inline bar once and sets its title, icons and click
 * actions; the title includes the book's page packet size. Binding only switches each icon's
 * enabled state from the two flags. Each click goes to PhotobookOverviewEditor with the holder's
 * project provider.
 */
package de.brilaro.cewe.applib_book.overview.components.book.adapter

import android.view.LayoutInflater

import androidx.core.content.ContextCompat

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewInlineBarBinding
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor

data class AddOrRemovePagesModel(val canAddPages: Boolean, val canRemovePages: Boolean) : BookViewAdapterModelBase() {
    override val viewType
        get() = ViewType.AddOrRemovePagesView

    /**
     * Any two AddOrRemovePagesModel instances count as the same item, so a change in either flag
     * shows up as a content change of one row rather than a removal and an insertion.
     */
    override fun isSameItem(other: DiffableItemCallback.DiffableItem) = other is AddOrRemovePagesModel
    override fun isSameContent(other: DiffableItemCallback.DiffableItem) =
        if (other is AddOrRemovePagesModel) {
            canAddPages == other.canAddPages && canRemovePages == other.canRemovePages
        } else {
            false
        }

    override fun onBindViewHolder(holder: ViewHolder) {
        // The cast assumes the adapter created this holder for ViewType.AddOrRemovePagesView; any
        // other holder type throws ClassCastException.
        with((holder as AddOrRemovePagesViewHolder).binding.root) {
            // The left (minus) icon follows canRemovePages and the right (plus) icon follows
            // canAddPages.
            isLeftIconEnabled = this@AddOrRemovePagesModel.canRemovePages
            isRightIconEnabled = this@AddOrRemovePagesModel.canAddPages
        }
    }

    class AddOrRemovePagesViewHolder(
        val adapterData: CreateViewHolder.AdapterData,
        val binding: PhotobookOverviewInlineBarBinding =
            PhotobookOverviewInlineBarBinding.inflate(
                LayoutInflater.from(
                    adapterData.parent.context
                ), adapterData.parent, false
            )
    ) : ViewHolder(binding.root) {
        /**
         * Runs once per holder, so the title keeps the pagePacketSize read when the holder was
         * created.
         */
        init {
            /**
             * This shouldn't change, but one day we may have to move this into [onBindViewHolder].
             */
            with(binding.root) {
                // default values
                title.text =
                    context.resources.getString(R.string.photobook_overview_add_or_remove, adapterData.projectProvider.bookInfo.pagePacketSize)
                rightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ico_plus)
                leftDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ico_minus)

                // setup click actions
                setRightIconListener {
                    // The project provider is read from adapterData when the icon is clicked, not
                    // when it is bound.
                    PhotobookOverviewEditor.runAddPages(it.context, adapterData.projectProvider)
                }

                setLeftIconListener {
                    PhotobookOverviewEditor.runRemovePages(it.context, adapterData.projectProvider)
                }
            }
        }
    }


}
