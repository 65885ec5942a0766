/*
 * Builds the rows of the photobook configurator's main page, one for each requested category, and
 * binds them into a RecyclerView. At construction, createOptions turns each category and the
 * product configuration into an Option holding a title, a description, a drawable id and the name
 * of the current choice. Clicking a row sends categorySelected to registered listeners through a
 * SimpleEvent signal object. Registering a listener also hands it, right away, the row images plus
 * a sustainability graphic and the subtitle.
 */
package de.brilaro.cewe.applib_book.assistent.config

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookConfigViewRootAdapterViewBinding
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.resources.EntityNotFoundException

import java.lang.ref.WeakReference

/**
 * Provides all possible photobook configurations in a list form as main page.
 */
class PhotobookConfigViewRootAdapter @Throws(EntityNotFoundException::class, InterruptedException::class) constructor(
    context: Context,
    categories: List<PhotobookConfigView.Category>,
    productConfig: PhotobookConfig
) : RecyclerView.Adapter<PhotobookConfigViewRootAdapter.ViewHolder>() {

    /**
     * The row click handlers and register use this dispatcher, which forwards each Signals call to
     * the listeners added through register.
     */
    private val signals = SimpleEvent.create(Signals::class.java)

    interface Signals {
        /**
         * Notifies the selection of a category and therefore the target page.
         */
        fun categorySelected(category: PhotobookConfigView.Category)

        /**
         * Updates the drawables with the current product configuration.
         */
        fun updateDrawablesAndSubtitle(resIds: List<Int>, subTitle: String)
    }

    /**
     * Built once in init in the same order as the categories list, so adapter position n shows
     * categories[n].
     */
    private var options: List<Option>
    /**
     * Holds one image per option in option order, then the sustainability graphic. With three
     * categories it holds four ids.
     */
    private val drawables: List<Int>
    private val subTitle: String

    /**
     * The options are built during construction, so lookup failures come out of the constructor,
     * which declares EntityNotFoundException and InterruptedException.
     */
    init {
        options = createOptions(context, categories, productConfig)
        drawables = options.map { it.image }.toMutableList().apply {
            add(R.drawable.sustainability_graphic_photobook)
        }
        subTitle = context.getString(R.string.book_configurator_subtitle)
    }

    /**
     * Collects all the data needed for representing all the article categories.
     */
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    private fun createOptions(
        context: Context,
        categories: List<PhotobookConfigView.Category>,
        productConfig: PhotobookConfig
    ): List<Option> {
        return categories.map { category ->
            when (category) {
                PhotobookConfigView.Category.Size -> {
                    Option(
                        category,
                        title = context.getString(R.string.book_configurator_choose_format_title),
                        description = context.getString(
                            UtilPhotobook.getResIdSizeDescription(productConfig.articleCategory)
                        ),
                        image = UtilPhotobook.getSizeDrawableResId(
                            productConfig.articleCategory, productConfig.articleCover
                        ),
                        current = context.getString(
                            UtilPhotobook.getSizeNameResId(productConfig.articleCategory)
                        )
                    )
                }
                PhotobookConfigView.Category.Cover -> {
                    val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
                    // The description puts the article's minPages before the x_pages string
                    // formatted with maxPages. For example, minPages 26 and maxPages 154 give "26
                    // – " followed by the formatted 154.
                    val article = articleProvider.getArticleById(productConfig.articleId)
                    Option(
                        category,
                        title = context.getString(R.string.as_timeline_cover),
                        description = "${article.minPages} – " +
                                context.getString(R.string.x_pages, article.maxPages),
                        image = UtilPhotobook.getCoverDrawableResId(productConfig.articleCover),
                        current = context.getString(
                            UtilPhotobook.getCoverNameResId(productConfig.articleCover)
                        )
                    )
                }
                PhotobookConfigView.Category.Paper -> {
                    Option(
                        category,
                        title = context.getString(R.string.as_timeline_paper),
                        description = context.getString(
                            UtilPhotobook.getResIdPaperDescription(productConfig.articlePaper)
                        ),
                        image = UtilPhotobook.getPaperDrawableResId(productConfig.articlePaper),
                        current = context.getString(
                            UtilPhotobook.getPaperNameResId(productConfig.articlePaper)
                        )
                    )
                }
                else -> { TODO("Category ${category.name} not yet implemented") }
            }
        }
    }

    /**
     * This is the immutable model of one row. image is a drawable resource id, and current is the
     * display name of the value now chosen.
     */
    private data class Option(
        val category: PhotobookConfigView.Category,
        val title: String,
        val description: String,
        val image: Int,
        val current: String
    )

    class ViewHolder(val binding: PhotobookConfigViewRootAdapterViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PhotobookConfigViewRootAdapterViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        holder.binding.option.also {
            it.setOptionName(option.title)
            it.setDescription(option.description)
            it.setChoice(option.current)
            it.setImage(option.image)
            // The listener captures the option for this position. When a recycled holder is bound
            // again, the listener is replaced, so a click always reports the row's current
            // category.
            it.setOnClickListener {
                signals.categorySelected(option.category)
            }
        }.adjustVerticalMargin(position, this)
    }

    /**
     * Every row gets a hairline top margin, and the bottom margin is set only when position is the
     * last index. With three rows, only position 2 gets a bottom margin.
     */
    private fun View.adjustVerticalMargin(position: Int, adapter: PhotobookConfigViewRootAdapter) {
        // This cast requires the parent RecyclerView's layout manager to give its children
        // MarginLayoutParams. Otherwise it throws ClassCastException.
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
        val margin = context.resources.getDimensionPixelSize(R.dimen.hairline)

        layoutParams.topMargin = margin
        if (position == adapter.itemCount - 1) {
            layoutParams.bottomMargin = margin
        }
    }

    override fun getItemCount(): Int = options.size

    /**
     * The listener is held weakly. If its referent is already gone, it gets no initial update.
     * Only the newly registered listener receives drawables and subTitle here.
     */
    fun register(ref: WeakReference<Signals>) {
        SimpleEvent.register(signals, ref)
        ref.get()?.let {
            it.updateDrawablesAndSubtitle(drawables, subTitle)
        }
    }

    /**
     * Unregistering takes the listener itself rather than the WeakReference that was passed to
     * register.
     */
    fun unregister(ref: Signals) {
        SimpleEvent.unregister(signals, ref)
    }
}
