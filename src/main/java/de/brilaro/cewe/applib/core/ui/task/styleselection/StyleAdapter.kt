/*
 * Feeds a RecyclerView with style DTO cards, optionally preceded by a feature-explanation header
 * and followed by a "more" tile, so adapter positions sit one above dtos indexes when the header
 * is shown. The first preview to report an aspect ratio fixes currentAspectRatio for every card
 * and triggers a full rebind. Each preview's view state is kept in saveState, keyed by the style's
 * DTId, written on preview change and on recycling, and handed back on bind. save and restore
 * carry that map and the ratio through a Bundle, and position 0 is selected whenever nothing is.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.databinding.StyleSelectionAdapterMoreViewBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionAdapterViewBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionDesignFeatureExplanationViewAdapterBinding
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView.PreviewAspectRatio
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView.PreviewChanged
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView.PreviewLoader
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets
import de.brilaro.view_utils.ViewState

import java.lang.ref.WeakReference

import kotlin.math.max

import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTTags

/**
 * Adapts a list of styles with aspect ratios to a selectable list. Optionally append with a "more" entry
 */
open class StyleAdapter @JvmOverloads constructor(
    private val previewLoader: StyleSelectionPreviewView.PreviewLoader = createDefaultLoader(),
    val dtos: List<DTO>,
    val showMore: Boolean = false,
    val showFeatures: Boolean = false,
    val priceClassMap: Map<Int,Int> = emptyMap(),
) : SelectableRecyclerViewAdapter<StyleAdapter.ViewHolder>() {
    /**
     * onCreateViewHolder sets exactly one of the three holders according to the view type, and
     * onBindViewHolder branches on which holder is non-null rather than on the type.
     */
    class ViewHolder(
        val view: View,
        val styleBindingHolder: StyleBindingHolder? = null,
        val featureExplanationBindingHolder: FeatureExplamationBindingHolder? = null,
        val moreBindingHolder: MoreBindingHolder? = null,

        ) : RecyclerView.ViewHolder(view)

    data class StyleBindingHolder(
        val aspectView: ViewFixedAspectRatio,
        val previewView: StyleSelectionPreviewView,
        val selectionIconView: SelectionIconView
    )

    data class FeatureExplamationBindingHolder(
        val featureView: StyleSelectionDesignFeatureExplanationView
    )

    data class MoreBindingHolder(
        val layout: View,
        val textView: TextView
    )

    /**
     * signals is a SimpleEvent proxy of this interface: stylePreview fires on a long press of a
     * style card, more on a tap of the "more" tile.
     */
    interface Signals {
        fun stylePreview(style: DTO)
        fun more()
    }

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    val STYLE_VIEW = 1
    val MORE_VIEW = 2
    val FEATURE_EXPLANATION = 3

    /**
     * Features found in this list lead the header in this order; any other used features are
     * appended after them.
     */
    val sortOrder = listOf(
        FeaturesOnlineAssets.MULTICOLOR,
        FeaturesOnlineAssets.INITIAL_TEXT,
        FeaturesOnlineAssets.CUSTOMIZABLE_BIRTHDAY_NUMBER,
        FeaturesOnlineAssets.TEST_STATUS
    )

    val signals: Signals = SimpleEvent.create(Signals::class.java)
    private var currentAspectRatio: Float? = null
    /**
     * Stays empty unless showFeatures is set.
     */
    private var usedFeatures: List<FeaturesOnlineAssets> = emptyList()
    private var saveState: HashMap<String, Parcelable> = HashMap()
    /**
     * Registered through a WeakReference on each bound preview's signal, so this field is what
     * keeps the listener reachable.
     */
    private var onPreviewChanged: PreviewChanged = object : PreviewChanged {
        override fun onPreviewChanged(previewView: StyleSelectionPreviewView) {
            previewView.currentStyle?.let {
                saveState.put(it.get(DTId::class.java).get().toString(), ViewState.save(previewView))
            }
        }
    }

    private val onAspectRatio: PreviewAspectRatio = object : PreviewAspectRatio {
        // Only the first report is kept, reduced by 0.1 with a floor of 0.1: 1.5 becomes 1.4,
        // while 0.15 gives max(0.1, 0.05) = 0.1.
        override fun onAspectRatio(aspectRatio: Float) = synchronized(this) {
            if (currentAspectRatio == null) {
                currentAspectRatio = max(0.1f, aspectRatio - 0.1f)
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Position 0 is selected here even when it is the feature header.
     */
    init {
        if (dtos.isNotEmpty()) {
            select(0)
        }

        if (showFeatures) {
            val allFeatures = HashSet<String>()
            for (dto in dtos) {
                val featureStrings= dto.get(DTTags::class.java).getOrDefault(ArrayList())
                for (s in featureStrings) {
                    if (!allFeatures.contains(s)) allFeatures.add(s)
                }
            }

            // Tag strings that FeaturesOnlineAssets.fromString maps to null are dropped; because
            // allFeatures is a HashSet, the order of features outside sortOrder follows its
            // iteration order.
            val features = allFeatures.map { FeaturesOnlineAssets.fromString(it) }.filterNotNull().toMutableList()
            val sorted: MutableList<FeaturesOnlineAssets> = mutableListOf()
            for (feature in sortOrder) {
                if (features.contains(feature)) {
                    sorted.add(feature)
                }
            }
            for (feature in features) {
                if (!sorted.contains(feature)) {
                    sorted.add(feature)
                }
            }

            usedFeatures = sorted
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == FEATURE_EXPLANATION) {
            val binding = StyleSelectionDesignFeatureExplanationViewAdapterBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ViewHolder(
                binding.root,
                featureExplanationBindingHolder = FeatureExplamationBindingHolder(
                    binding.root

                )
            )
        } else if (viewType == MORE_VIEW) {
            val binding = StyleSelectionAdapterMoreViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ViewHolder(
                binding.root,
                moreBindingHolder = MoreBindingHolder(
                    binding.root,
                    binding.moreText
                )
            )
        } else {
            val binding = StyleSelectionAdapterViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            // The ratio is known only once a preview has reported it; until then cards keep their
            // layout default until the rebind from onAspectRatio.
            currentAspectRatio?.let { binding.previewView.aspectView.setAspectRatio(it) }

            ViewHolder(
                binding.root,
                styleBindingHolder = StyleBindingHolder(
                    binding.previewView.aspectView,
                    binding.previewView,
                    binding.selectionIcon
                )
            )
        }
    }

    /**
     * With 5 styles and both flags set the count is 5 + 1 + 1 = 7.
     */
    override fun getItemCount(): Int {
        var count = dtos.size
        if (showFeatures) count++
        return if (showMore) count +1 else count
    }

    /**
     * The header test comes first, so with 7 items position 0 is the header, 6 is "more" and 1 to
     * 5 are styles.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showFeatures && position == 0) FEATURE_EXPLANATION
        else if (showMore && position == itemCount - 1) MORE_VIEW
        else STYLE_VIEW
    }

    override fun onBindViewHolder(holder: StyleAdapter.ViewHolder, position: Int) {
        holder.styleBindingHolder?.let { styleBindingHolder ->
            currentAspectRatio?.let { styleBindingHolder.aspectView.setAspectRatio(it) }

            // Turns the adapter position into a dtos index, e.g. position 3 with the header shown
            // reads dtos[2]; priceClassMap is looked up by that same index.
            val posWithOutFeature = if (showFeatures) position - 1 else position
            val style = dtos[posWithOutFeature]
            val priceClass = priceClassMap[posWithOutFeature]
            styleBindingHolder.let {
                // Selection is tracked by adapter position, not by dtos index.
                it.selectionIconView.setSelected(isPositionSelected(position))
                // The state saved under this style's id, if any, is passed so the preview can
                // resume where it was.
                it.previewView.display(
                    previewLoader,
                    onAspectRatio,
                    style,
                    saveState[style[DTId::class.java].get().toString()],
                )
                it.previewView.setOnClickListener { select(position) }
                it.previewView.setOnLongClickListener {
                    signals.stylePreview(style)
                    true
                }
                // Registers on every bind, so a recycled preview is registered again each time it
                // is reused.
                SimpleEvent.register(it.previewView.previewChangedSignal, WeakReference(onPreviewChanged))
            }
        }

        holder.featureExplanationBindingHolder?.let { featureExplanationBindingHolder ->
            featureExplanationBindingHolder.featureView.display(usedFeatures)
        }

        holder.moreBindingHolder?.let { moreBindingHolder ->
            moreBindingHolder.layout.setOnClickListener { signals.more() }
        }
    }

    /**
     * Captures the preview state before the holder is reused for another style, so the next bind
     * of this style can restore it.
     */
    override fun onViewRecycled(holder: StyleAdapter.ViewHolder) {
        holder.styleBindingHolder?.let { binding -> binding.previewView.currentStyle?.let {
            saveState.put(it.get(DTId::class.java).get().toString(), ViewState.save(binding.previewView))
        }}
        super.onViewRecycled(holder)
    }

    /**
     * Only style cards have a selection indicator; header and "more" holders yield null.
     */
    override fun viewToSelect(holder: ViewHolder?): View? {
        return holder?.styleBindingHolder?.selectionIconView
    }

    /**
     * The parent's state is nested under "super"; the aspect ratio is written only if it has been
     * set.
     */
    override fun save(): Bundle {
        val bundle = Bundle()

        bundle.putBundle("super", super.save())
        bundle.putSerializable("saveState", saveState)
        currentAspectRatio?.let { bundle.putFloat("currentAspectRatio", it) }
        return bundle
    }

    /**
     * A saved ratio replaces the current one, but an absent key leaves the current value as it is.
     */
    override fun restore(inState: Bundle?) {
        super.restore(inState?.getBundle("super"))
        if (inState != null) {
            // Replaces the whole map, dropping any entries gathered before restore.
            saveState = inState.getSerializable("saveState") as HashMap<String, Parcelable>
            if (inState.containsKey("currentAspectRatio")) {
                currentAspectRatio = inState.getFloat("currentAspectRatio")
            }
        }

        if (getSelectedCount() == 0 && dtos.isNotEmpty()) {
            select(0)
        }
    }

    /**
     * A style not in dtos gives -1, or 0 when the header is shown, because indexOf returns -1.
     */
    fun position(style: DTO): Int = if (showFeatures) dtos.indexOf(style) + 1 else dtos.indexOf(style)

    /**
     * Inverse of position: returns null for the header position and for any index outside dtos.
     */
    fun style(position: Int): DTO? = if (showFeatures) dtos.getOrNull(position -1) else dtos.getOrNull(position)

    companion object {
        // Exposed as a static method for Java callers; it also serves as the constructor's default
        // previewLoader.
        @JvmStatic
        fun createDefaultLoader(): PreviewLoader = StyleAdapterCompanionCreateDefaultLoaderClosure()
    }

}
