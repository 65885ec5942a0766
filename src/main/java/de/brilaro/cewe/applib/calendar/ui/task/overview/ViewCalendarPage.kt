/*
 * Shows one calendar page preview. setPage first puts up the loading state, then asks the shared
 * render executor for the page bitmap. When the bitmap arrives, the inflated page layout is
 * swapped in on the main thread. Any mask and artwork stored earlier through the setters are
 * applied at that point.
 */
package de.brilaro.cewe.applib.calendar.ui.task.overview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.calendar.databinding.CalendarPageBinding
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.applib.core.utils.renderExecutor.requestRenderResultByView
import de.brilaro.cewe.grendelppm.PreviewWidget

class ViewCalendarPage(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    LoadingFrame(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * These views come from the inflated page layout; the root is shown only after a render result
     * arrives.
     */
    val mRoot: ConstraintLayout
    val mShadowLayer: View
    val mMaskedLayout: MaskedFrameLayout
    val mPreview: AppCompatImageView
    val mArtworkLayer: AppCompatImageView
    val mDescription: AppCompatTextView
    /**
     * Call setExecutor before setPage, because reading an unset lateinit property throws.
     */
    private lateinit var mExecutor: LRURenderExecutor<RenderExecutorCalendar.RenderKey, PreviewWidget.RenderResult>
    /**
     * Artwork and mask are read only when a render completes, so set them before setPage for them
     * to show on that render.
     */
    private var mArtwork: Drawable? = null
    private var mMask: Drawable? = null

    init {
        // The layout is inflated without attaching, so the page stays hidden behind the loading
        // view until switchToView adds mRoot.
        val binding = CalendarPageBinding.inflate(LayoutInflater.from(this.context), this, false)
        mRoot = binding.rootView
        mShadowLayer = binding.shadowRealm
        mMaskedLayout = binding.maskedLayout
        mPreview = binding.pagePreview
        mArtworkLayer = binding.artworkLayer
        mDescription = binding.pageDescription
    }

    fun setExecutor(executor: LRURenderExecutor<RenderExecutorCalendar.RenderKey, PreviewWidget.RenderResult>) {
        this.mExecutor = executor
    }

    fun setCalendarMask(mask: Drawable) {
        mMask = mask
    }

    fun setCalendarArtwork(artwork: Drawable) {
        mArtwork = artwork
    }

    /**
     * Edits a copy of the root's constraints and applies it back. For example, a ratio of 1.5
     * becomes the string "1.5", and a parent 1000 px high caps the masked layout at 900 px. The
     * parent height is read at call time.
     */
    fun setProductAspectRatio(parent: View, aspectRatio: Float) {
        val set = ConstraintSet()
        set.clone(mRoot)
        set.setDimensionRatio(mMaskedLayout.id, aspectRatio.toString())
        set.constrainMaxHeight(mMaskedLayout.id, (parent.height * 0.9).toInt())
        set.applyTo(mRoot)
    }

    fun setPage(key: RenderExecutorCalendar.RenderKey) {
        // The loading view comes up first, so the previous page is not left on screen while this
        // key renders.
        switchToLoadingView()
        renderCalendarPage(key)
    }

    fun setText(pageText: CharSequence?) {
        mDescription.text = pageText
    }

    private fun renderCalendarPage(key: RenderExecutorCalendar.RenderKey) {
        getViewThreads(this).forkIgnoreInterrupt {
            mExecutor.requestRenderResultByView(this, key) { _, value ->
                main.runNow {
                    mPreview.setImageBitmap(value.bitmap)
                    switchToView(mRoot, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    mMask?.let { mask ->
                        mMaskedLayout.setMask(mask)
                        // The same mask drawable also becomes the shadow layer's background, so
                        // both layers share one outline.
                        mShadowLayer.background = mask
                    }
                    mArtwork?.let { mArtworkLayer.setImageDrawable(it) }
                }
            }
        }
    }
}
