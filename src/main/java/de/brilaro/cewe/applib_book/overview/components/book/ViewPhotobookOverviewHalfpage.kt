package de.brilaro.cewe.applib_book.overview.components.book

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.Rect
import de.brilaro.lru_executor.LRUExecutor

/**
 * One page of a double page (its left or right half) as a page of the book: the page stack of
 * [PageDecoration] around the page that the render executor draws, with a loading indicator until
 * the image is there.
 */
class ViewPhotobookOverviewHalfpage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val decoration = PageDecoration(context)

    private val image = ImageView(context).apply { adjustViewBounds = true }
    private val loading = LoadingView(context)
    private var renderExecutor: LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult>? = null
    private var onImageLoaded: ((ViewPhotobookOverviewHalfpage) -> Unit)? = null

    init {
        addView(decoration, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        decoration.addView(image, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        decoration.addView(loading, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        loading.hide()
    }

    fun switchToLoading(loading: Boolean) {
        if (loading) this.loading.show() else this.loading.hide()
        image.visibility = if (loading) INVISIBLE else VISIBLE
    }

    fun setRenderExecutor(executor: LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult>) {
        renderExecutor = executor
    }

    /** Called on the main thread each time a page image has been put in place. */
    fun setOnImageLoaded(listener: (ViewPhotobookOverviewHalfpage) -> Unit) {
        onImageLoaded = listener
    }

    /**
     * Shows the left or right page of [group] with [numPages] pages stacked behind it, and asks the
     * render executor for its image.
     */
    fun setModel(group: Group, rightSide: Boolean, numPages: Int, layFlat: Boolean, hardCover: Boolean) {
        val page = Rect(group.getPlane(if (rightSide) PlaneType.RightPageCut else PlaneType.LeftPageCut).inset)
        decoration.setBookProperties(page, page, Rect(), numPages, rightSide, layFlat, hardCover, false)
        val executor = renderExecutor ?: return
        switchToLoading(true)
        val key = RenderExecutorPhotobook.RenderKey(group.id, rightSide, group.contentHashCode())
        executor.requestByView(this, key, object : LRUExecutor.Dispatch<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult> {
            override fun onValue(key: RenderExecutorPhotobook.RenderKey, value: PreviewWidget.RenderResult) {
                post {
                    image.setImageBitmap(value.bitmap)
                    switchToLoading(false)
                    onImageLoaded?.invoke(this@ViewPhotobookOverviewHalfpage)
                }
            }

            override fun onError(key: RenderExecutorPhotobook.RenderKey, error: Throwable) {
                post { switchToLoading(false) }
            }
        })
    }
}
