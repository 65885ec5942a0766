/*
 * Shows a horizontally paged carousel of preview images for one style, along with its name,
 * design-feature icons and, depending on configuration, its id. display bumps loadId, shows the
 * spinner and fills the fixed data. It then works on a view thread, asks the PreviewLoader for
 * image ids and hands the future to PreviewLoadCallback. Each main-thread update compares its
 * captured id with loadId, so only the latest display call takes effect. Item clicks reach the
 * listeners set on this view through SimpleEvent, and scrolling fires previewChangedSignal.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.StyleSelectionPreviewImageViewBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionPreviewViewBinding
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilTabLayout
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.core.concurrent.ListenableFuture
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets
import de.brilaro.uni_image.BaseUniImage
import de.brilaro.uni_image.UniImage
import java.util.concurrent.atomic.AtomicInteger
import std.datasource.DTO
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTTags
import std.datasource.abstractions.dao.Id

class StyleSelectionPreviewView : FrameLayout {
	override fun setOnClickListener(l: OnClickListener?) {
		super.setOnClickListener(l)
		// The listener is stored so that item clicks forwarded through click reach it.
		_click = l
	}

	override fun setOnLongClickListener(l: OnLongClickListener?) {
		super.setOnLongClickListener(l)
		_longClick = l
	}

	private var _click: OnClickListener? = null
	private var _longClick: OnLongClickListener? = null
	val previewChangedSignal: PreviewChanged = SimpleEvent.create(PreviewChanged::class.java)
	/**
	 * These read the stored listener at click time, so a listener set after the adapter registered
	 * them is still used. The long-click result is ignored because longClick is an
	 * OnClickListener.
	 */
	internal val click = OnClickListener { _click?.onClick(it) }
	internal val longClick = OnClickListener { _longClick?.onLongClick(it) }
	/**
	 * Each display call increments this, and async steps compare their captured value with it to
	 * drop stale work.
	 */
	internal val loadId = AtomicInteger(0)
	var currentStyle: DTO? = null
		private set
	internal val binding: StyleSelectionPreviewViewBinding
	val aspectView: ViewFixedAspectRatio
	private val snap = PagerSnapHelper()
	internal val tabLayoutHandle: UtilTabLayout.RecyclerViewHandle

	var showDesignFeatures: Boolean = true
		set(value) {
			field = value
			updateDesignFeatureVisibility()
		}

	/**
	 * Holds id segments that earn an extra feature icon, checked only when the server mode is not
	 * Live.
	 */
	private val photobookWhiteList =
		listOf(*context.resources.getStringArray(R.array.cfb_style_whitelist))

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
		context,
		attrs,
		defStyleAttr
	) {
		binding =
			StyleSelectionPreviewViewBinding.inflate(LayoutInflater.from(getContext()), this, true)
		aspectView = binding.aspectView
		tabLayoutHandle = UtilTabLayout.setupWithRecyclerView(binding.recyclerView, binding.tabLayout)

		val ta = context.obtainStyledAttributes(
			attrs, R.styleable.StyleSelectionPreviewView,
			defStyleAttr, 0
		)
		try {
			// This runs after binding is assigned because the setter reads binding.designFeatures.
			showDesignFeatures =
				ta.getBoolean(R.styleable.StyleSelectionPreviewView_showDesignFeatures, true)
		} finally {
			ta.recycle()
		}

		binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false).apply {
			isItemPrefetchEnabled = true
		}
		// The snap helper makes flings settle on exactly one item, like a pager.
		snap.attachToRecyclerView(binding.recyclerView)

		binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				// This fires on every scroll delta, not only once a page settles.
				previewChangedSignal.onPreviewChanged(this@StyleSelectionPreviewView)
			}
		})
	}

	internal fun setLoading(loading: Boolean) {
		if (loading) {
			binding.loadingView.show()
			binding.recyclerView.visibility = GONE
			binding.tabLayout.visibility = GONE
		} else {
			binding.recyclerView.visibility = VISIBLE
			// The tab indicator shows only when there is more than one page; a missing adapter
			// counts as zero.
			binding.tabLayout.visibility =
				if ((binding.recyclerView.adapter?.itemCount ?: 0) > 1) VISIBLE else GONE

			binding.loadingView.hide()
		}
	}

	fun display(loader: PreviewLoader, onAspectRatio: PreviewAspectRatio, style: DTO, saveState: Parcelable? = null) {
		// This id is captured for this call and checked by every later main-thread step and by the
		// callback.
		val loadId = loadId.incrementAndGet()
		currentStyle = style
		setLoading(true)

		updateFixedData(style)

		// Configuration and server-mode lookups run off the main thread, and view changes are
		// posted back.
		getViewThreads(this).switchThreadIgnoreInterrupt {
			if (AbsApplicationCewe.getServerMode(context) != AbsApplicationCewe.ServerMode.Live) {
				// this a photobook id?
				val id = style.get(DTId::class.java)
				// The third id segment is matched against the whitelist. The added icon is guarded
				// by the load id because updateFixedData may already have cleared the row for a
				// newer style.
				if (id.isOk && photobookWhiteList.contains((id.get() as Id).getSegment(2))) {
					main.runLater {
						if (loadId == this.loadId.get()) {
							DesignFeatureView(context).apply {
								setup(R.drawable.ic_feature_whitelist)
								binding.designFeatures.addView(this)
								updateDesignFeatureVisibility()
							}
						}
					}
				}
			}

			val showDesignIds =
				AbsApplicationCewe.getMConfiguration(context).photoworldConfiguration.showDesignIds()

			main.runLater {
				if (loadId == this.loadId.get()) {
					if (showDesignIds) {
						binding.designId.text = (style.get(DTId::class.java).get() as Id).getSegment(2)
						binding.designId.visibility = VISIBLE
					} else {
						binding.designId.visibility = GONE
					}
				}
			}

			// The callback gets the same captured id so that a superseded load cannot replace the
			// adapter.
			loader.loadPreviews(context, style)
				.addCallback(PreviewLoadCallback(loadId, this, saveState, onAspectRatio))
		}
	}

	private fun updateFixedData(style: DTO) {
		binding.designName.text = style.get(DTDisplayName::class.java).get("")
		binding.designName.visibility = if (binding.designName.text.isBlank()) GONE else VISIBLE

		// The row is cleared so icons from the previous style do not accumulate.
		binding.designFeatures.removeAllViews()
		// keep only the tags that are known design features
		var features = style.get(DTTags::class.java).getOrDefault(ArrayList())
			.mapNotNull { FeaturesOnlineAssets.fromString(it) }.toHashSet()
		for (feature in features) {
			try {
				DesignFeatureView(context).apply {
					setup(DesignFeature.icon(feature))
					binding.designFeatures.addView(this)
				}
			} catch (e: DesignFeature.DesignFeatureNotFound) {
				// avoid crash
			}
		}

		updateDesignFeatureVisibility()
	}

	private fun updateDesignFeatureVisibility() {
		binding.designFeatures.visibility =
			if (showDesignFeatures && binding.designFeatures.childCount > 0)
				VISIBLE
			else GONE
	}

	fun onAspectRatio(aspectRatio: Float) {
		aspectView.setAspectRatio(aspectRatio)
	}

	/**
	 * Binds one UniImage per id, loading it by the id's string form. The bitmap listener is
	 * attached once, when each holder is created.
	 */
	class Adapter(val ids: List<Id>, private val onBitmapListener: BaseUniImage.OnBitmapListener) :
		RecyclerView.Adapter<Adapter.ViewHolder>() {
		val click = SimpleEvent.create(View.OnClickListener::class.java)
		val longClick = SimpleEvent.create(View.OnClickListener::class.java)

		class ViewHolder(val view: UniImage, var generation: AtomicInteger = AtomicInteger()) : RecyclerView.ViewHolder(view)

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
			StyleSelectionPreviewImageViewBinding.inflate(
				LayoutInflater.from(parent.context),
				parent,
				false
			).apply {
				imageView.setOnBitmapListener(onBitmapListener)
			}.root
		)

		override fun getItemCount() = ids.size

		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			// Each bind bumps the holder's generation. If a holder is bound at generation 3 and
			// rebound at 4, a late error posted from 3 sees 4 and does nothing.
			val generation = holder.generation.incrementAndGet()
			holder.view.setLoading()
			holder.view.setImageURI(ids[position].toString())
			holder.view.setOnClickListener {
				click.onClick(it)
			}
			holder.view.setOnLongClickListener {
				longClick.onClick(it)
				// Returning true consumes the long press, so no click follows it.
				true
			}
			holder.view.setOnErrorListener {
				holder.view.post {
					if (holder.generation.get() == generation) {
						holder.view.setLoading()
					}
				}
			}
		}
	}

	/**
	 * Supplies the image ids for a style asynchronously; display attaches its callback to the
	 * returned future.
	 */
	interface PreviewLoader {
		fun loadPreviews(context: Context, style: DTO): ListenableFuture<List<Id>>
	}

	interface PreviewChanged {
		fun onPreviewChanged(previewView: StyleSelectionPreviewView)
	}

	interface PreviewAspectRatio {
		fun onAspectRatio(aspectRatio: Float)
	}
}
