/*
 * Root of the context chain: it owns the Grendel context and the input bindings for one surface,
 * and renders widget trees into it. Construction initializes EGL and then attaches. attach picks
 * immediate bindings when the surface is null, and deferred bindings with the rebuild and
 * decoder-error callbacks otherwise. render, swap and createScreenshot dereference grendelContext
 * with !!, so calling them after detach throws NullPointerException.
 */
package de.brilaro.cewe.grendelppm.context

import android.content.Context
import android.graphics.Bitmap
import android.view.Surface

import de.brilaro.cewe.grendelppm.context.bindings.ContextInputBindingsWithErrorCache
import de.brilaro.cewe.grendelppm.context.bindings.DeferredInputBindings
import de.brilaro.cewe.grendelppm.context.bindings.ImmediateInputBindings
import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.grendelppm.context.decoder.DelegateInputDecoder
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeAutoRebuild
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeTouchable
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.cewe.grendelppm.widget.tree.WidgetTree
import de.brilaro.grendel.Context as GrendelContext

class BuildContextWidgetTree(
    override val context: Context,
    surface: Surface?,
    width: Int,
    height: Int,
    override val requestRebuild: (() -> Unit)? = null,
    private val onDecoderError: ((decoder: String, error: Throwable) -> Unit)? = null,
) : BuildScopeTouchable(), BuildScopeAutoRebuild, BuildContext {
    override var grendelContext: GrendelContext? = null
    private var bindings: ContextInputBindingsWithErrorCache? = null
    /**
     * Created once and kept across detach and attach, so resources registered here survive a
     * reattach.
     */
    private val delegateInputDecoder = DelegateInputDecoder()

    init {
        GrendelContext.initEGL()
        attach(surface, width, height)
    }

    override fun makeAvailable(resourceWithNonNullId: WidgetStateResource): LoadingState {
        delegateInputDecoder.register(resourceWithNonNullId)
        // Only deferred bindings report a real loading state; immediate bindings, or no bindings
        // at all, yield Success.
        return (bindings as? DeferredInputBindings)
            ?.let { it.makeAvailable(resourceWithNonNullId) }
            ?: LoadingState.Success
    }

    fun resetRenderError() {
        bindings?.resetRenderError()
    }

    fun getRenderError(): RenderError? {
        return bindings?.renderError
    }

    fun detach() {
        grendelContext?.delete()
        grendelContext = null
        bindings = null
    }

    val isAttached: Boolean
        get() {
            return grendelContext != null
        }

    fun attach(surface: Surface?, width: Int, height: Int) {
        // Reattaching first deletes the existing context and drops its bindings before building
        // new ones.
        if (isAttached) {
            detach()
            System.gc()
            System.runFinalization()
        }
        val bindings: ContextInputBindingsWithErrorCache = when (surface) {
            null -> ImmediateInputBindings(delegateInputDecoder)
            else -> DeferredInputBindings(
                delegateInputDecoder,
                requestRebuild,
                onDecoderError
            )
        }

        val grendelContext = GrendelContext(
            bindings,
            width,
            height,
            null,
            surface
        )
        (bindings as? DeferredInputBindings)?.let {
            it.loadingContexts.create(grendelContext)
        }
        // Creation leaves no context current on this thread; swap makes it current only for the
        // duration of expireCache.
        GrendelContext.makeNoneCurrent()
        this.bindings = bindings
        this.grendelContext = grendelContext
    }

    fun render(widgetTree: WidgetTree) {
        grendelContext!!.render(widgetTree.root)
    }

    fun swap() {
        grendelContext!!.swap()
        (bindings as? DeferredInputBindings)?.let {
            // expireCache runs with this context current, and the context is released again right
            // after.
            grendelContext!!.makeCurrent()
            it.expireCache()
            GrendelContext.makeNoneCurrent()
        }
    }

    fun createScreenshot(): Bitmap {
        val width = grendelContext!!.width
        val height = grendelContext!!.height
        // The bitmap matches the context's own width and height, so screenshot fills it exactly.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        grendelContext!!.screenshot(bitmap)
        return bitmap
    }
}
