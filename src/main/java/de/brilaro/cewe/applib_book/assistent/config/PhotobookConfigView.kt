/*
 * A FrameLayout that shows a photobook configuration as a root list of categories and, after one
 * is picked, a list of options for that category. A picked option is held as a pending change
 * until apply() merges it into a new PhotobookConfig, reports it through signals and steps back to
 * the initial category. Each change to the pending selection or the current config starts a price
 * calculation whose result is delivered only if the article id still matches. Adapters are built
 * inside viewThreads.switchThreadIgnoreInterrupt and attached inside viewThreads.main. Images for
 * the current entry go to a view pager, and the state is saved to a Bundle.
 */
package de.brilaro.cewe.applib_book.assistent.config

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import de.brilaro.cewe.applib.book.databinding.PhotobookConfigViewBinding
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.uni_image.UniImage
import java.lang.ref.WeakReference

/**
 * Displays the photobook config
 * The categories "Size", "Paper" and "Cover" can be selected.
 * The properties "Articlecategory" and "NumberOfPages" cannot be edited.
 */
class PhotobookConfigView
@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Callbacks for listeners of this view: the shown category, a confirmed config and a newly
    // computed price.
    interface Signals {
        fun currentCategory(category: Category?)
        fun configChanged(photobookConfig: PhotobookConfig)
        fun priceUpdated(price: QuantitativePriceDetails)
    }

    // Root stands for the list screen itself, so displayedCategories leaves it out and holds the
    // entries shown there in this order.
    enum class Category {
        Root,
        Size,
        Paper,
        Cover;
        companion object {
            val displayedCategories: List<Category> = listOf(Size, Paper, Cover)
        }
    }

    val signals: Signals = SimpleEvent.create(Signals::class.java)

    private val binding = PhotobookConfigViewBinding.inflate(LayoutInflater.from(context), this, true)

    private var initialCategory: Category? = null //When going back from sub category screen, return to this category
    private var currentCategory: Category? = null
        set(value) {
            field = value
            signals.currentCategory(value)
        }
    private var pendingSubCategoryChange: SelectionDataInfo? = null
        set(value) {
            field = value
            updatePrice()
        }
    private var currentPhotobookConfig: PhotobookConfig? = null
        set(value) {
            field = value
            updatePrice()
        }

    // A pending selection wins over the committed config: with config article 100 and a pending
    // selection of article 200 this yields 200, and it is null when neither is set.
    val currentArticleId: Int? get() = pendingSubCategoryChange?.data?.articleId ?: currentPhotobookConfig?.articleId

    fun setPhotobookConfig(photobookConfig: PhotobookConfig) {
        setPhotobookConfig(Category.Root, photobookConfig)
    }

    // Public entry point: the given category becomes the target of back() and any pending
    // selection is discarded.
    fun setPhotobookConfig(category: Category = Category.Root, photobookConfig: PhotobookConfig) {
        setPhotobookConfig(category,photobookConfig,true,false)
    }

    // The config is assigned before the pending change is cleared, so updatePrice can run twice
    // here. keepPendingChanges is true only on restore, so a restored selection survives.
    private fun setPhotobookConfig(category: Category, photobookConfig: PhotobookConfig, isInitial: Boolean, keepPendingChanges: Boolean) {
        if (isInitial){
            initialCategory = category
        }
        currentCategory = category
        currentPhotobookConfig = photobookConfig
        if (!keepPendingChanges) {
            pendingSubCategoryChange = null
        }

        // createAdapter reads pendingSubCategoryChange to preselect the row, so the adapter
        // reflects the pending state at the time it runs.
        viewThreads.switchThreadIgnoreInterrupt {
            val adapter = createAdapter(category, photobookConfig)
            viewThreads.main {
                binding.recyclerView.adapter = adapter
            }
        }
    }

    // Without a config there is nothing to price. The article id is captured now so the result can
    // be matched later.
    private fun updatePrice() {
        val currentPhotobookConfig = currentPhotobookConfig ?: return
        val currentArticleId = pendingSubCategoryChange?.data?.articleId ?: currentPhotobookConfig.articleId
        viewThreads.forkIgnoreInterrupt {
            val calculator = UtilPhotobook.PhotobookPriceCalculator(currentPhotobookConfig.projectId,currentArticleId)
            val priceDetails = calculator.calculatePriceDetails(context)
            viewThreads.main {
                this.currentPhotobookConfig ?: return@main
                // If the user picks article 200 and then 300, a late result for 200 no longer
                // matches 300 and is dropped. A null price is never sent.
                if (currentArticleId == this.currentArticleId) {//Check if data is still relevant
                    signals.priceUpdated(priceDetails ?: return@main)
                }
            }
        }
    }

    // The root adapter and the sub-category adapter get weak references to the signal objects. The
    // view holds those objects in fields, so they stay alive as long as the view does.
    private fun createAdapter(category: Category, photobookConfig: PhotobookConfig): RecyclerView.Adapter<*> {
        return if (category == Category.Root) {
            (PhotobookConfigViewRootAdapter(context, Category.displayedCategories, photobookConfig)
                .also { adapter ->
                    adapter.register(WeakReference(rootAdapterSignals))
                } as RecyclerView.Adapter<*>)
        } else {
            // Each sub-category gets its own option list for the same product, sorted by its
            // DataType. Root is handled above.
            val productInfo = with(photobookConfig) {
                UtilPhotobook.ProductInfo(articleId, articleCategory, hasProjectHighlight, projectId, numberOfPages)
            }
            val data = when (category) {
                Category.Size -> UtilPhotobook.sortTypeData(context, productInfo, UtilPhotobook.getSizeTypes(context, productInfo), UtilPhotobook.DataType.SIZE)
                Category.Paper -> UtilPhotobook.sortTypeData(context, productInfo, UtilPhotobook.getPaperTypes(context, productInfo), UtilPhotobook.DataType.PAPER)
                Category.Cover -> UtilPhotobook.sortTypeData(context, productInfo, UtilPhotobook.getCoverTypes(context, productInfo), UtilPhotobook.DataType.COVER)
                else -> TODO("Category ${category.name} not yet implemented")
            }
            // Marks the pending article as selected if there is one, otherwise the committed
            // article.
            val oldArticleId = pendingSubCategoryChange?.data?.articleId ?: photobookConfig.articleId
            (PhotobookConfigViewSubCategoryAdapter(category, data, oldArticleId)).also { adapter ->
                adapter.register(WeakReference(subCategoryAdapterSignals))
                adapter.onSelectionListener = object : SelectableRecyclerViewAdapter.SelectionListener {
                    override fun allowedSelectionCount(): Int {return -2}
                    // Only the first selected position is used. Deselection leaves the pending
                    // change as it is.
                    override fun selected(positions: List<Int>) { adapter.item(positions.firstOrNull() ?: return)?.let { pendingSubCategoryChange = it} }
                    override fun deselected(positions: List<Int>) { }
                }
            }
        }
    }

    /**
     * @return true if event is consumed
     */
    fun back(): Boolean {
        // Returns false without a config or initial category, or when already at the initial
        // screen. Otherwise it rebuilds that screen and discards the pending selection.
        val currentPhotobookConfig = currentPhotobookConfig ?: return false
        val targetCategory = initialCategory ?: return false
        if (targetCategory==currentCategory) return false //Already at the initial category
        setPhotobookConfig(targetCategory, currentPhotobookConfig, false, false)
        return true
    }

    /**
     * @return true if event is consumed
     */
    fun apply(): Boolean {
        // Article, category, cover and paper come from the selection. Project id, highlight flag
        // and page count are kept from the current config.
        val currentPhotobookConfig = currentPhotobookConfig ?: return false
        val changed = pendingSubCategoryChange?.data?.also { newData ->
            val result = with(newData) {
                PhotobookConfig(articleId, articleCategory, articleCover, articlePaper, currentPhotobookConfig.projectId, currentPhotobookConfig.hasProjectHighlight, currentPhotobookConfig.numberOfPages)
            }
            this.currentPhotobookConfig = result
            signals.configChanged(result)
        }
        // With no pending change the unchanged config is reported anyway, so listeners always get
        // configChanged.
        if (changed == null) signals.configChanged(currentPhotobookConfig)
        // The result of back() is returned, so at the initial category this returns false even
        // though configChanged was sent.
        return back() //Changes are applied, now step back
    }

    // Any of these binding views may be null, and then nothing is updated. The indicator is shown
    // only for two or more images, and the subtitle only when it is non-empty.
    private fun updateViewPager(resIds: List<Int>, subTitle: String? = null) {
        val viewPager = binding.viewPager ?: return
        val pageIndicator = binding.photobookConfigIndicators ?: return
        val subTitleView = binding.subTitle ?: return
        pageIndicator.setupWithViewPager(viewPager, true)
        viewPager.adapter = DrawablePagerAdapter(resIds)
        viewPager.isVisible = resIds.isNotEmpty()
        pageIndicator.isVisible = resIds.size > 1
        subTitleView.text = subTitle
        subTitleView.isVisible = subTitle?.isNotEmpty() == true
    }

    //region Root screen
    private val rootAdapterSignals = object : PhotobookConfigViewRootAdapter.Signals {
        // Opens the sub screen without touching initialCategory, so back() returns to the root
        // list.
        override fun categorySelected(category: Category) {
            viewThreads.main {
                currentPhotobookConfig?.also { setPhotobookConfig(category, it, false, false) }
            }
        }
        override fun updateDrawablesAndSubtitle(resIds: List<Int>, subTitle: String) {
            viewThreads.main {
                updateViewPager(resIds, subTitle)
            }
        }
    }
    //endregion

    //region Sub category screen
    private val subCategoryAdapterSignals = object : PhotobookConfigViewSubCategoryAdapter.Signals {
        // This does the same as the adapter's selection listener and also routes the call through
        // viewThreads.main.
        override fun itemSelected(item: SelectionDataInfo) {
            viewThreads.main {
                pendingSubCategoryChange = item
            }
        }
        override fun updateDrawables(resIds: List<Int>) {
            viewThreads.main {
                updateViewPager(resIds)
            }
        }
    }
    //endregion

    //region Savestate
    override fun onSaveInstanceState(): Parcelable {
        // Categories and the selection are stored as Serializable and the config as Parcelable,
        // under keys that onRestoreInstanceState reads back.
        val bundle = Bundle()
        bundle.putParcelable("super", super.onSaveInstanceState())
        bundle.putSerializable("initialCategory", initialCategory)
        bundle.putSerializable("currentCategory", currentCategory)
        bundle.putSerializable("pendingSubCategoryChange", pendingSubCategoryChange)
        bundle.putParcelable("currentPhotobookConfig", currentPhotobookConfig)
        return bundle
    }
    override fun onRestoreInstanceState(state: Parcelable?) {
        // The cast assumes the state came from onSaveInstanceState above.
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))
        initialCategory = bundle.getSerializable("initialCategory") as? Category
        pendingSubCategoryChange = bundle.getSerializable("pendingSubCategoryChange") as? SelectionDataInfo
        // Without a saved category or config, only initialCategory and the pending selection are
        // restored and no screen is built.
        val category: Category = bundle.getSerializable("currentCategory") as? Category ?: return
        val config: PhotobookConfig = bundle.getParcelable("currentPhotobookConfig") ?: return
        setPhotobookConfig(category, config, false, true)
    }
    //endregion
    private class DrawablePagerAdapter(val ids: List<Int>) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = UniImage(container.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(ids[position])
            }
            container.addView(image)
            return image
        }
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
        override fun getCount() = ids.size
        override fun isViewFromObject(view: View, obj: Any) = view == obj
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE
    }
}
