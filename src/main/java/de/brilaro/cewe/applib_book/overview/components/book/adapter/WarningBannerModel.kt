/*
 * Provides the adapter item for a warning banner that shows a message string resource and an
 * optional icon. Any two WarningBannerModel items count as the same item, and their content
 * differs only when the Content values differ. So a changed message or icon rebinds the existing
 * row instead of replacing it.
 */
package de.brilaro.cewe.applib_book.overview.components.book.adapter

import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewWarningBannerBinding
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback

class WarningBannerModel(val content: Content) : BookViewAdapterModelBase() {

    override val adjustVerticalMargin: Boolean = false
    override val viewType: ViewType = ViewType.WarningBannerView

    override fun isSameItem(other: DiffableItemCallback.DiffableItem) = other is WarningBannerModel

    override fun isSameContent(other: DiffableItemCallback.DiffableItem) = when (other) {
        !is WarningBannerModel -> false
        else -> content == other.content
    }

    data class Content(var icon: Int?, @StringRes val msg: Int)

    override fun onBindViewHolder(holder: ViewHolder) {
        val binding = (holder as WarningBannerViewHolder).binding
        /**
         * A null icon skips the also block and leaves iconDrawable null. The icon is then hidden
         * explicitly, because a recycled holder may still show one from an earlier bind.
         */
        val iconDrawable = content.icon?.also {
            binding.icon.setImageResource(it )
            binding.icon.isVisible = true
        }
        if (iconDrawable == null) {
            binding.icon.isVisible = false
        }

        binding.text.setText(content.msg)
    }

    class WarningBannerViewHolder(val adapterData: CreateViewHolder.AdapterData, val binding: PhotobookOverviewWarningBannerBinding = PhotobookOverviewWarningBannerBinding.inflate(LayoutInflater.from(adapterData.parent.context), adapterData.parent, false)) : ViewHolder(binding.root)
}
