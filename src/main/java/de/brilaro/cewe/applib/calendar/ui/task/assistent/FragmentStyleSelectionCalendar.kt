/*
 * Builds its own view: a list of styles under a full-size loading view in one FrameLayout. display
 * records the article id and loads at once when the view exists; otherwise onViewCreated loads it
 * later. The id also survives through the saved state. load shows the spinner, gets the styles and
 * a preview binding inside switchThread under GlobalErrorQueue, then passes both to the adapter
 * through threads.main and hides the spinner. A tap on a row sends that style through signals.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.cewe.applib.calendar.databinding.StyleSelectionAdapterViewCalendarBinding
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.styleselection.DLPDesignPreviewIOBinding
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.uni_image.IOBinding

/**
 * The style step of the calendar assistant: lists the calendar styles of an article
 * (UtilStyleCalendar.getStyles), each with its name and the design service's preview of the design,
 * and reports the one the user taps through [signals].
 */
class FragmentStyleSelectionCalendar : Fragment() {

    /**
     * Whoever listens here receives the style of the tapped row.
     */
    val signals: SignalsStyleCalendar = SimpleEvent.create(SignalsStyleCalendar::class.java, true)

    /**
     * The adapter belongs to the fragment, not the view, so a re-created view shows the previous
     * styles until the reload replaces them.
     */
    private val adapter = StyleAdapterCalendar()
    /**
     * Both view references are set only between onCreateView and onDestroyView; load and its
     * callbacks check them.
     */
    private var recycler: RecyclerView? = null
    private var loadingView: LoadingView? = null
    /**
     * This is null until display is called or a saved id is restored.
     */
    private var articleId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The key is checked because getInt returns 0 when the key is missing.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ARTICLE_ID)) {
            articleId = savedInstanceState.getInt(KEY_ARTICLE_ID)
        }
        val layout = FrameLayout(context)
        val recycler = RecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        val loadingView = LoadingView(context)
        layout.addView(recycler, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The loading view is added second so that it lies over the list.
        layout.addView(loadingView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.recycler = recycler
        this.loadingView = loadingView
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads an id that display recorded before the view existed, or one restored from the
        // saved state.
        articleId?.let { load(it) }
    }

    override fun onDestroyView() {
        // Dropping the views stops the fragment from holding them. Later loads return early, and
        // pending callbacks reach only null through the safe calls.
        recycler = null
        loadingView = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without an id no key is written, so a restore leaves articleId null.
        articleId?.let { outState.putInt(KEY_ARTICLE_ID, it) }
    }

    /**
     * Shows the styles of the calendar article; before the view exists they are loaded once it is
     * created.
     */
    fun display(articleId: Int) {
        this.articleId = articleId
        // Without a view, loading waits for onViewCreated.
        if (recycler != null) {
            load(articleId)
        }
    }

    private fun load(articleId: Int) {
        // With no view there is nowhere to show the result, so nothing is loaded.
        val recycler = recycler ?: return
        loadingView?.visibility = View.VISIBLE
        val threads = recycler.getViewThreads()
        // The lookups run in the block given to switchThread; results reach the UI only through
        // threads.main.
        threads.switchThread {
            try {
                // Anything thrown inside ends up in the catch below, which only hides the spinner.
                GlobalErrorQueue.run(recycler.context) {
                    val styles = UtilStyleCalendar.getStyles(recycler.context, articleId)
                    val previews = DLPDesignPreviewIOBinding(AbsApplicationCewe.getCeweResources(recycler.context).dlcManager.dlp)
                    threads.main {
                        adapter.setStyles(styles, previews)
                        // The safe call covers a view destroyed while loading.
                        loadingView?.visibility = View.GONE
                    }
                }
            } catch (t: Throwable) {
                // the error queue has shown the error; leave an empty list instead of the spinner
                threads.main { loadingView?.visibility = View.GONE }
            }
        }
    }

    private inner class StyleAdapterCalendar : RecyclerView.Adapter<StyleViewHolder>() {
        private var styles: List<ModelStyleCalendar> = emptyList()
        private var previews: IOBinding? = null

        /**
         * Replaces the whole list at once. Styles and previews are set together, so previews is
         * never null while there are rows.
         */
        fun setStyles(styles: List<ModelStyleCalendar>, previews: IOBinding) {
            this.styles = styles
            this.previews = previews
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder =
            StyleViewHolder(StyleSelectionAdapterViewCalendarBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
            val style = styles[position]
            // Falls back to the design element id when the design has no name.
            holder.binding.designId.text = style.design.name ?: style.designElementId
            // Every row shares one preview binding, and the preview view loads its image by design
            // element id.
            holder.binding.previewView.setIOBinding(previews)
            holder.binding.previewView.setImageURI(style.designElementId)
            holder.itemView.setOnClickListener {
                // The position is read at click time, not captured at bind time. It is NO_POSITION
                // while the row is being removed or the list awaits layout, and such taps are
                // ignored.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    signals.styleSelected(styles[pos])
                }
            }
        }

        /**
         * This is 0 before the first setStyles.
         */
        override fun getItemCount(): Int = styles.size
    }

    private class StyleViewHolder(val binding: StyleSelectionAdapterViewCalendarBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Bundle key for the article id in the saved state.
         */
        private const val KEY_ARTICLE_ID = "articleId"
    }
}
