/*
 * Defines the base type of every row in the book overview list, along with the factory that
 * creates their view holders. Each model names a ViewType; the adapter reports its ordinal as the
 * RecyclerView view type, and ViewHolderCreator maps that ordinal back to the enum constant that
 * builds the holder. AdapterData bundles everything a holder needs from the adapter, so holders do
 * not depend on the adapter directly.
 */
package de.brilaro.cewe.applib_book.overview.components.book.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.applib_book.overview.components.book.RenderExecutorPhotobook
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.grendelppm.PreviewWidget

abstract class BookViewAdapterModelBase : DiffableItemCallback.DiffableItem {
    /**
     * By default rows cannot be dragged and do get the adapter's vertical margin adjustment, and
     * subclasses override these.
     */
    open val isMovable = false
    open val adjustVerticalMargin: Boolean = true
    abstract val viewType: ViewType

    open class ViewHolder(root: View) : RecyclerView.ViewHolder(root)

    /**
     * Called by the adapter while it holds its lock, and it fills the holder created for this
     * model's viewType.
     */
    abstract fun onBindViewHolder(holder: ViewHolder)

    interface CreateViewHolder {
        fun create(adapterData: AdapterData): ViewHolder

        data class AdapterData(
            val parent: ViewGroup,
            val projectProvider: ProjectProvider,
            val renderExecutor: LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult>,
            val maxWidth: Int,
            val signals: BookViewAdapter.Signals
        )
    }

    /**
     * Each constant is also its own view holder factory, so adding a row kind means adding a
     * constant that implements create.
     */
    enum class ViewType : CreateViewHolder {
        BookPageView {
            override fun create(adapterData: CreateViewHolder.AdapterData): ViewHolder {
                return BookPageModel.BookPageViewHolder(adapterData)
            }
        },
        AddOrRemovePagesView {
            override fun create(adapterData: CreateViewHolder.AdapterData): ViewHolder {
                return AddOrRemovePagesModel.AddOrRemovePagesViewHolder(adapterData)
            }
        },
        UndoBarView {
            override fun create(adapterData: CreateViewHolder.AdapterData): ViewHolder {
                return UndoBarModel.UndoBarViewHolder(adapterData)
            }
        },
        WarningBannerView {
            override fun create(adapterData: CreateViewHolder.AdapterData): ViewHolder {
                return WarningBannerModel.WarningBannerViewHolder(adapterData)
            }
        },
    }

    object ViewHolderCreator {
        @JvmStatic
        fun onCreateViewHolder(viewType: Int, adapterData: CreateViewHolder.AdapterData): ViewHolder {
            // Reverses getItemViewType, so it relies on the view type being an ordinal of this
            // same enum.
            return ViewType.values()[viewType].create(adapterData)
        }
    }
}
