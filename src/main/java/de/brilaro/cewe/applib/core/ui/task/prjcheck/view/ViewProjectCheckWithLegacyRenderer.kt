/*
 * Shows the current page's preview with its issues, first as a quick low-resolution image and then
 * at high resolution. A spinner is layered over any previous image. A worker thread reuses or
 * creates a renderer, builds the drawable, and passes the low-resolution result to the main thread
 * before rendering the high-resolution pass. A sequence counter shared between calls lets only the
 * latest preview run its delayed unmark animation.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.ProjectCheckState
import de.brilaro.cewe.applib.core.utils.UtilDrawable
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.grendelppm.util.SingleEntryCache
import de.brilaro.cewe.project.CWProject
import de.brilaro.core.concurrent.Interrupt

import java.util.concurrent.atomic.AtomicInteger

import org.slf4j.LoggerFactory

open class ViewProjectCheckWithLegacyRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsViewProjectCheck(context, attrs, defStyleAttr) {

    /**
     * Holds a single state-to-renderer pair, so a request with a different state replaces the
     * cached renderer.
     */
    private var mRenderer = SingleEntryCache<ProjectCheckState, PPMRenderer>()
    /**
     * Incremented once per rendered preview, on the worker thread.
     */
    private var mPreviewSequence = AtomicInteger()

    override fun showPreview(state: ProjectCheckState, width: Int, height: Int) {
        val page = state.currentPage ?: return
        // Detaches the touch handler so the old drawable is not animated while the new one loads.
        viewPreview.setOnTouchListener(null)
        val progressDrawable: CircularProgressDrawable = UtilDrawable.createThemedCircularProgress(context)
        progressDrawable.start()
        if (viewPreview.drawable != null) {
            // Layering the spinner over the current image keeps the old preview visible until the
            // new one is ready.
            viewPreview.setImageDrawable(LayerDrawable(arrayOf(viewPreview.drawable, progressDrawable)))
        } else {
            viewPreview.setImageDrawable(progressDrawable)
        }
        viewThreads.switchThreadIgnoreInterrupt {
            try {
                val project = state.project
                // reuse the renderer as long as the state is the same
                val renderer = mRenderer.entry?.takeIf { it.first == state }?.second ?: createRenderer(project).also { mRenderer.entry = state to it }
                val sequence = mPreviewSequence.incrementAndGet()

                val drawable = PPMPreviewDrawable(resources, renderer, page, state.allIssues, width, height)
                drawable.renderBaseLowRes()

                viewThreads.main {
                    progressDrawable.stop()
                    val prevDrawable = viewPreview.drawable
                    viewPreview.setImageDrawable(drawable)
                    // The previous drawable's bitmaps are recycled only after it has been removed
                    // from the view.
                    UtilDrawable.deepRecycleBitmaps(prevDrawable)
                    // Press marks the issues and release or cancel unmarks them. Returning false
                    // leaves the event unconsumed.
                    viewPreview.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> drawable.animateMark(300)
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> drawable.animateUnmark(300)
                        }
                        false
                    }
                    // The preview starts marked and is unmarked after 300 ms, unless a later call
                    // has incremented the counter since.
                    main.runDelayed(300L) {
                        // only if no newer preview has been requested meanwhile
                        if (sequence == mPreviewSequence.get()) {
                            drawable.animateUnmark(500)
                        }
                    }
                }
                // This pass runs after the low-resolution drawable has been handed to the main
                // thread and renders into that same drawable.
                drawable.renderBaseHighRes()
            } catch (t: Throwable) {
                // Rethrowing comes first, before the spinner is stopped and the failure is logged.
                Interrupt.rethrow(t)
                viewThreads.main {
                    progressDrawable.stop()
                }
                LoggerFactory.getLogger(javaClass).error("failed to render project check preview", t)
            }
        }
    }

    /**
     * Open so subclasses can supply another renderer. It is called only when the cached state
     * differs.
     */
    protected open fun createRenderer(project: CWProject<*>) = PPMRenderer(context, project)
}
