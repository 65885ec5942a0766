/*
 * Shows one double page in the book overview as a left preview and an optional right preview, each
 * built from a render key. Items count as the same when the group ids match, and as unchanged when
 * the content hashes match. Binding looks up each key's group in the project's document copy and
 * passes it to a preview view together with layflat and hardcover flags. Binding also wires each
 * preview to open its group. The right view is hidden when there is no second key. Each holder
 * gives both previews the shared render executor once, at creation.
 */
package de.brilaro.cewe.applib_book.overview.components.book.adapter

import android.view.LayoutInflater
import android.view.View

import de.brilaro.cewe.applib.book.databinding.PhotobookDoublepageStandaloneBinding
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback
import de.brilaro.cewe.applib_book.overview.components.book.RenderExecutorPhotobook
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType

data class BookPageModel(
    val lastDoublePage: Boolean = false,
    val firstKey: RenderExecutorPhotobook.RenderKey,
    val secondKey: RenderExecutorPhotobook.RenderKey?
) : BookViewAdapterModelBase() {
    /**
     * Cover, DoublePage0 and the item flagged lastDoublePage report false; for example, a first
     * key with groupId Cover is not movable even if lastDoublePage is false.
     */
    override val isMovable: Boolean get() {
        // dont allow moving of doublepage0 and cover
        if (GroupId.Cover == firstKey.groupId || GroupId.DoublePage0 == firstKey.groupId) {
            return false
        }

        if (lastDoublePage) {
            return false
        }

        return true
    }

    override fun isSameItem(other: DiffableItemCallback.DiffableItem): Boolean {
        if (other !is BookPageModel) {
            return false
        }

        // A null secondKey matches only another null secondKey, because both safe calls then give
        // null.
        return firstKey.groupId == other.firstKey.groupId
                && secondKey?.groupId == other.secondKey?.groupId
    }

    override fun isSameContent(other: DiffableItemCallback.DiffableItem): Boolean {
        if (other !is BookPageModel) {
            return false
        }

        // When the group ids match but a hash differs, the diff keeps the item and rebinds it
        // instead of replacing it.
        return firstKey.contentHash == other.firstKey.contentHash
                && secondKey?.contentHash == other.secondKey?.contentHash
    }

    override val viewType
        get() = ViewType.BookPageView

    override fun onBindViewHolder(holder: ViewHolder) {
        with((holder as BookPageViewHolder)) {
            val project = adapterData.projectProvider
            val previewWidth = adapterData.maxWidth
            val signals = adapterData.signals

            val group = project.documentCopy.getGroup(firstKey.groupId)
            // On the left this flag is true only for DoublePage0; the right side also sets it when
            // the group has no Spawn plane.
            val dontDitherSpawnPlane = GroupId.DoublePage0 == firstKey.groupId
            binding.photobookOverviewLeft.setModel(
                group,
                firstKey.rightSide,
                dontDitherSpawnPlane,
                project.bookInfo.isLayflat,
                project.bookInfo.isHardCover
            )
            binding.photobookOverviewLeft.previewWidth = previewWidth
            binding.photobookOverviewLeft.setOnClickListener { signals.open(firstKey.groupId) }
            // Visibility is set in both branches because holders are recycled, and a holder that
            // once hid its right view may be reused for a two-page item.
            if (secondKey == null) {
                binding.photobookOverviewRight.visibility = View.GONE
            } else {
                binding.photobookOverviewRight.visibility = View.VISIBLE
                val group = project.documentCopy.getGroup(secondKey.groupId)
                val dontDitherSpawnPlane =
                    !group.hasPlane(PlaneType.Spawn) || GroupId.DoublePage0 == secondKey.groupId
                binding.photobookOverviewRight.setModel(
                    group,
                    secondKey.rightSide,
                    dontDitherSpawnPlane,
                    project.bookInfo.isLayflat,
                    project.bookInfo.isHardCover
                )

                binding.photobookOverviewRight.previewWidth = previewWidth
                // The listener captures this model's secondKey, so rebinding replaces it with the
                // new item's group.
                binding.photobookOverviewRight.setOnClickListener {
                    signals.open(
                        secondKey.groupId
                    )
                }
            }

        }
    }

    class BookPageViewHolder(
        val adapterData: CreateViewHolder.AdapterData,
        val binding: PhotobookDoublepageStandaloneBinding = PhotobookDoublepageStandaloneBinding.inflate(
            LayoutInflater.from(
                adapterData.parent.context
            ), adapterData.parent, false
        )
    ) : ViewHolder(binding.root) {
        /**
         * The executor comes from adapterData, so every page holder created with the same adapter
         * data shares one executor.
         */
        init {
            binding.photobookOverviewLeft.renderExecutor = adapterData.renderExecutor
            binding.photobookOverviewRight.renderExecutor = adapterData.renderExecutor
        }
    }
}
