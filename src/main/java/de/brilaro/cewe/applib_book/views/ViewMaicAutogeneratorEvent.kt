/*
 * Shows a ViewMaicEvent with a title line and two shadow layers inside a masked frame.
 * Construction inflates the layout, hooks the shadows to the event's content alpha, and applies
 * the XML attributes for text visibility and preview count. setEvent passes the event to the inner
 * view, clears the title, and looks up the name on a worker thread, then posts it back to the main
 * thread.
 */
package de.brilaro.cewe.applib_book.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.ViewMaicAutogeneratorEventBinding
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.view_shadow.ShadowFrame

import java.lang.ref.WeakReference

class ViewMaicAutogeneratorEvent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : MaskedFrameLayout(context, attrs, defStyle) {

    /**
     * The current name-lookup thread, passed to the next setEvent call so it can replace a lookup
     * still running.
     */
    var namer: Thread? = null

    val event: ViewMaicEvent
    val title: TextView
    val shadow: ShadowFrame
    val shadow2: View
    /**
     * Kept as a field because the listener is registered only through a WeakReference; without
     * this strong reference it could be collected and the shadows would stop fading.
     */
    private val onEventAlphaChanged: LoadingFrame.OnContentAlphaChanged

    init {
        val binding: ViewMaicAutogeneratorEventBinding = ViewMaicAutogeneratorEventBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.getRoot())
        event = binding.event
        title = binding.title
        shadow = binding.shadowFrame
        shadow2 = binding.shadowFrame2
        // The shadow starts hidden until the first alpha callback raises it.
        shadow.setShadowAlpha(0)
        // fade both shadows together with the event content
        onEventAlphaChanged = LoadingFrame.OnContentAlphaChanged { alpha ->
            shadow.setShadowAlpha((255 * alpha).toInt())
            shadow2.setAlpha(alpha)
        }
        SimpleEvent.register(event.onEventAlphaChanged, WeakReference(onEventAlphaChanged))
        // Missing attributes fall back to a visible title and 3 previews; recycle runs in finally
        // even if a setter throws.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewMaicAutogeneratorEvent, defStyle, 0)
        try {
            setTextVisible(array.getBoolean(R.styleable.ViewMaicAutogeneratorEvent_textVisible, true))
            setNumPreviews(array.getInteger(R.styleable.ViewMaicAutogeneratorEvent_numPreviewImages, 3))
        } finally {
            array.recycle()
        }
    }

    fun setNumPreviews(numPreviewImages: Int) {
        event.setNumPreviewImages(numPreviewImages)
    }

    /**
     * Serializes callers so reading and replacing namer is not interleaved.
     */
    @Synchronized
    fun setEvent(event: MaicEvent) {
        this.event.setEvent(event)
        // Clears the previous event's name so it is not shown while the new lookup runs.
        title.setText("")
        // resolve the name in the background, replacing any lookup still running
        namer = ThreadUtils.switchThreadIgnoreInterrupt(namer) {
            val name: String? = MaicService.getInstance(getContext()).name(event)
            // The title is set on the main thread.
            main.runLater(Runnable { title.setText(name) })
        }
    }

    fun setTextVisible(visibility: Boolean) {
        title.setVisibility(if (visibility) VISIBLE else GONE)
    }
}
