/*
 * Shows a horizontal list of alternative designs for one article, built once from the constructor
 * flags. The list can hold an optional "no design" row, one row per design, an optional "show
 * more" row, and an error row that appears only when there are no designs. Each row kind is a
 * sealed subclass of Item, and its index among those subclasses is used as the RecyclerView view
 * type. Design rows bind their preview right away and fill their info bar later. The info bar text
 * is built on a worker thread, cached per design, and added on the main thread only if the row has
 * not been bound again in the meantime.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.obberix.dlp.model.Design
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.StyleSelectionAdapterMoreViewBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionAdapterViewWithInfoBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionInfoBarTextBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionInfoBarVerticalDividerBinding
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.xtci.model.AddOn
import de.brilaro.core.i18n.Money
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets
import de.brilaro.uni_image.IOBinding

import java.util.concurrent.ConcurrentHashMap

@OptIn(ExperimentalStdlibApi::class)
class AlternativeStyleAdapter(
    val articleId: Int,
    val styles: List<Design>,
    val ioBinding: IOBinding,
    val onSelectDesign: (Design?) -> Unit,
    val showNullDesign: Boolean = false,
    val showMore: Boolean = false,
    val onShowMore: () -> Unit = { },
    val showOnlineErrorMessage: Boolean = false,
    val isOfflineMode: Boolean = false,
    val retryCallback: () -> Unit = { }
) : SelectableRecyclerViewAdapter<AlternativeStyleAdapter.ViewHolder>() {

    // Maps a designElementId to its finished price sentence. It is written from the worker thread
    // in getPriceText, so a concurrent map is used. If two threads miss at once, both build the
    // text and the last put wins.
    private val priceInfoCache = ConcurrentHashMap<Int, String>()
    // Fixed when the adapter is built. Later changes to styles or the flags are not reflected.
    private val items: List<Item>

    init {
        // The order of these calls sets the positions. For example, with showNullDesign, three
        // styles and showMore, position 0 is the empty row, 1 to 3 are the designs and 4 is show
        // more.
        items = ArrayList<Item>().apply {
            if (showNullDesign) add(Item.EmptyPreview)
            addAll(styles.map { Item.DesignPreview(it) })
            if (showMore) add(Item.ShowMore)
            // With no designs to show, the online error entry says why; tapping it retries.
            if (showOnlineErrorMessage && styles.isEmpty()) add(Item.OnlineError)
        }

        // Both selection callbacks are empty. The chosen design reaches the caller through
        // onSelectDesign in the click listener set in bind.
        onSelectionListener = object : SelectionListener {
            override fun deselected(positions: List<Int>) {
            }

            override fun selected(positions: List<Int>) {

            }

            override fun allowedSelectionCount(): Int = -2
        }
    }

    // Only preview rows have a selection icon, so show-more and error holders give null here.
    override fun viewToSelect(holder: ViewHolder?): View? {
        return (holder as? ViewHolder.Preview)?.binding?.selectionIcon
    }

    private sealed class Item {
        object EmptyPreview : Item()
        class DesignPreview(val design: Design) : Item()
        object ShowMore : Item()
        object OnlineError : Item()
    }

    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class Preview(val binding: StyleSelectionAdapterViewWithInfoBinding) : ViewHolder(binding.root)
        class ShowMore(val binding: StyleSelectionAdapterMoreViewBinding) : ViewHolder(binding.root)
    }

    // Built for the view type from getItemViewType. Both methods index the same sealedSubclasses
    // list, so the two mappings stay consistent.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // the view type is the index of the item's sealed subclass
        val itemClass = Item::class.sealedSubclasses[viewType]
        return when (itemClass) {
            Item.EmptyPreview::class, Item.DesignPreview::class ->
                StyleSelectionAdapterViewWithInfoBinding.inflate(layoutInflater, parent, false)
                    .apply {
                        previewView.setIOBinding(ioBinding)
                    }
                    .let { binding ->
                        ViewHolder.Preview(binding)
                    }
            // The error row reuses the show-more layout but keeps its own view type. Because of
            // that, the error text set in onBindViewHolder never carries over into a recycled
            // show-more row.
            Item.ShowMore::class, Item.OnlineError::class -> ViewHolder.ShowMore(StyleSelectionAdapterMoreViewBinding.inflate(layoutInflater, parent, false))
            else -> error("unkown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        when (item) {
            is Item.ShowMore -> {
                // The show-more row keeps the text from its layout; only the click action is set.
                holder.itemView.setOnClickListener { onShowMore() }
            }
            is Item.OnlineError -> {
                (holder as ViewHolder.ShowMore).binding.moreText.setText(if (isOfflineMode) R.string.error_nointernet_generic else R.string.error_nointernet_could_not_connect)
                holder.itemView.setOnClickListener { retryCallback() }
            }
            is Item.EmptyPreview -> {
                // Throws IllegalStateException if the view types and holders get out of step.
                check(holder is ViewHolder.Preview)
                holder.let { previewHolder ->
                    bind(previewHolder, this, position, null)
                    previewHolder.binding.run {
                        val emptyDesignText = previewView.context.getString(R.string.design_selection_none)
                        val infoTextView = createInfoTextView(emptyDesignText, infoBar)
                        infoTextView.root.apply {
                            // Only the top padding is raised; the start, right and bottom padding
                            // are kept as they are.
                            val extraPadding = UIProperties.dipToPix(context.resources.getDimension(R.dimen.largePadding))
                            setPadding(paddingStart, extraPadding, paddingRight, paddingBottom)
                        }
                    }
                }
            }
            is Item.DesignPreview -> {
                check(holder is ViewHolder.Preview)
                holder.let { previewHolder ->
                    val design = item.design
                    bind(previewHolder, this, position, design)
                    previewHolder.binding.run {
                        // A failed image load puts the view back into its loading state rather
                        // than leaving it empty.
                        previewView.setOnErrorListener { previewView.setLoading() }
                        previewView.setImageURI(design.designElementId.toString())
                        // The tag that bind just set is captured here. The callback below compares
                        // it by identity, so results for a rebound row are dropped.
                        val boundTo = infoBar.tag
                        // Price text needs the article provider, so it is built off the main
                        // thread and the views are added back on the main thread, unless the row
                        // was bound again meanwhile.
                        previewView.getViewThreads().switchThreadIgnoreInterrupt {
                            // The price text comes first, then the multicolor label if it applies.
                            val messages = ArrayList<String>().apply {
                                addAll(getDesignFeaturesAsDisplayableTexts(previewView.context, design))
                            }
                            previewView.getViewThreads().main {
                                if (infoBar.tag !== boundTo) return@main
                                messages.forEach { message ->
                                    createInfoTextView(message, infoBar)
                                    // The message's first index is compared with the last index.
                                    // This puts dividers between entries and leaves none after the
                                    // final one.
                                    if (messages.indexOf(message) != messages.size - 1) {
                                        createVerticalDivider(infoBar)
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    // Rows are recycled, so old feature and info views are removed, the info bar gets a new bind
    // tag, and selection, visibility and the click target are reset before each bind.
    private fun bind(previewHolder: ViewHolder.Preview, adapter: AlternativeStyleAdapter, position: Int, design: Design?) {
        previewHolder.binding.run {
            designFeatures.removeAllViews()
            infoBar.removeAllViews()
            // Each bind gets a fresh object, so no two binds share a tag.
            infoBar.tag = Any()
            selectionIcon.isSelected = adapter.isPositionSelected(position)
            previewView.visibility = if (design != null) View.VISIBLE else View.GONE
            // Marks this row as selected, then reports its design, which is null for the empty
            // row.
            root.setOnClickListener {
                adapter.select(position)
                onSelectDesign(design)
            }
        }
    }

    // Runs on the worker thread, because getPriceText may query the article provider.
    private fun getDesignFeaturesAsDisplayableTexts(context: Context, design: Design): List<String> {
        return ArrayList<String>().apply {
            add(getPriceText(context, design))
            if (design.features.contains(FeaturesOnlineAssets.MULTICOLOR.value))
                add(context.resources.getString(R.string.calendar_style_multicolor))
        }
    }

    // attachToRoot is true, so each view is appended to root as it is inflated and entries appear
    // in call order. A null label keeps the layout's own text.
    private fun createInfoTextView(
        label: String? = null,
        root: ViewGroup
    ): StyleSelectionInfoBarTextBinding {
        return StyleSelectionInfoBarTextBinding.inflate(LayoutInflater.from(root.context), root, true)
            .apply {
                label?.let {textView.text = it }
            }
    }

    private fun createVerticalDivider(root: ViewGroup) {
        StyleSelectionInfoBarVerticalDividerBinding.inflate(LayoutInflater.from(root.context), root, true)
    }

    // The cache is checked first, and the block after the elvis runs only on a miss. Its result is
    // always stored in the cache by also.
    private fun getPriceText(context: Context, design: Design): String {
        return priceInfoCache[design.designElementId] ?: "".let {
            val resources = AbsApplicationCewe.getCeweResources(context)
            val articleProvider = resources.articleProvider
            // Only add-ons of the DesignContent category for this adapter's article are
            // considered.
            val addOnsByArticle: List<AddOn> = articleProvider.getAddOnsByArticle(articleId, AddonCategory.DesignContent)
            // Uses the first add-on whose productClass equals the design's priceClass. If none
            // matches, the "no additional cost" text is used.
            addOnsByArticle.find { design.priceClass == it.productClass }?.let { addOn ->
                val price = Money.moneyOf(articleProvider.currency, addOn.basePrices.prices[0].price.toLong())
                // The quantity is fixed at 1, and only the formatted priceText is used in the
                // string.
                QuantitativePriceDetails.PriceWithQuantity(
                    1, addOn.name,
                    Formatter.formatMoney(context, price)
                ).let {
                    R.string.design_selection_with_additional_cost
                        .let { resId -> context.getString(resId, it.priceText) }
                }
            } ?: context.getString(R.string.design_selection_no_additional_cost)
        }.also {
            priceInfoCache[design.designElementId] = it
        }
    }

    override fun getItemCount(): Int = items.size

    // Returns the index of the item's class in Item.sealedSubclasses, which onCreateViewHolder
    // maps back.
    override fun getItemViewType(position: Int): Int {
        return Item::class.sealedSubclasses.indexOf(items[position]::class)
    }
}
