/*
 * Hosts a widget tree drawn by a BuildContextWidgetTree onto this view's SurfaceTexture. The
 * surface listener creates a build context when a surface becomes available, or reattaches the
 * existing one after a resize, inside jobs handed to postJob. A sequence number makes sure only
 * the newest setup runs. Public methods such as renderWidget, refreshRenderState and withElements
 * also post jobs that change shared state and set needsRebuild. The callback then builds, renders
 * and swaps, and afterwards answers queued touch events from the elements found during that build.
 */
package de.brilaro.cewe.grendelppm

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import de.brilaro.android_native.vut_jni.toAndroidMatrix
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContextWidgetTree
import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.grendelppm.touch.TouchEvent
import de.brilaro.cewe.grendelppm.touch.TouchEventSynthetic
import de.brilaro.cewe.grendelppm.touch.TouchedElement
import de.brilaro.cewe.grendelppm.util.FpsCounter
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.cewe.grendelppm.widget.tree.WidgetTreeViewPort
import de.brilaro.grendel.ExtendedTextureView
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * inflated from XML layouts.
 */
open class TextureViewWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ExtendedTextureView(context, attrs, defStyleAttr) {

    /**
     * Null until the first surface setup job has run. It is written inside posted jobs and read by
     * the surface listener and public getters, so Volatile keeps the newest reference visible to
     * all of them.
     */
    @Volatile
    internal var buildContextWidgetTree: BuildContextWidgetTree? = null
    /**
     * Replaced only inside renderWidget's posted job. The callback draws nothing while this is
     * null.
     */
    private var widgetTreeViewPort: WidgetTreeViewPort? = null

    var drawTouchableRectBorders = false

    /**
     * A plain LinkedList. Events are added in withElements' posted job, and the callback iterates
     * and clears it after each build.
     */
    internal val touchEvents: Queue<TouchEvent> = LinkedList<TouchEvent>()
    internal val touchListeners = mutableListOf<TouchListener>()

    /**
     * Starts true so the first run after a context and a viewport exist performs a build.
     * Afterwards it holds the result of the last build, so a build can ask for another pass.
     */
    @Volatile
    internal var needsRebuild = true

    private val buildCounter = FpsCounter("build")
    private val renderCounter = FpsCounter("render")
    private val swapCounter = FpsCounter("swap")

    /**
     * Clears the render error of the current build context and triggers a rebuild.
     */
    fun resetRenderError() {
        buildContextWidgetTree?.resetRenderError()
        refreshRenderState()
    }

    /**
     * Null whenever no build context exists yet.
     */
    val renderError: RenderError?
        get() = buildContextWidgetTree?.getRenderError()

    init {
        // A non-opaque TextureView lets whatever is behind it show through transparent pixels.
        isOpaque = false
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // Holds a destroyed SurfaceTexture until the render-thread exit hook releases it.
            val releaseSurfaceTexture = AtomicReference<SurfaceTexture?>(null)
            // Example: two resizes in quick succession post setups numbered 1 and 2. When job 1
            // runs it sees 2 and returns, so only job 2 builds against the final size.
            val setupSequence = AtomicInteger()

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                // The thread stays stopped when the new size is zero in either dimension.
                stopRenderThread()
                if (width > 0 && height > 0) {
                    // Passes the current context so it is reattached to the resized surface
                    // instead of being recreated.
                    postSetupRenderContext(surface, width, height, buildContextWidgetTree)
                    startRenderThread()
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning false means the app releases the texture itself. Here that happens
                // later, on the main looper, in the exit hook.
                releaseSurfaceTexture.set(surface)
                stopRenderThread()
                return false
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (width > 0 && height > 0) {
                    // A fresh surface always gets a new build context.
                    postSetupRenderContext(surface, width, height, null)
                    startRenderThread()
                }
            }

            fun postSetupRenderContext(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int,
                    existingContext: BuildContextWidgetTree?
            ) {
                val sequenceNumber = setupSequence.incrementAndGet()
                postJob(object : Runnable {
                    override fun run() {
                        // a newer setup was posted in the meantime, so this one is skipped
                        if (sequenceNumber != setupSequence.get()) {
                            return
                        }

                        // dispose old surface
                        setOnRenderThreadExit(object : Runnable {
                            override fun run() {
                                // detach the build context from its surface
                                buildContextWidgetTree?.detach()

                                // getAndSet(null) makes sure a stored texture is released at most
                                // once, even if the hook runs again.
                                releaseSurfaceTexture.getAndSet(null)?.let {
                                    val handler = Handler(Looper.getMainLooper())
                                    handler.post(object : Runnable {
                                        override fun run() {
                                            it.release()
                                        }
                                    })
                                    System.gc()
                                    System.runFinalization()
                                }
                            }
                        })

                        if (existingContext == null) {
                            // The new context receives refreshRenderState for rebuild requests and
                            // handleDecoderError for decoder failures.
                            buildContextWidgetTree = BuildContextWidgetTree(context, Surface(surface), width, height, ::refreshRenderState, ::handleDecoderError)
                        } else {
                            existingContext.attach(Surface(surface), width, height)
                        }

                        // rebuild
                        needsRebuild = true
                    }
                })

            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }


        // The steps run in a fixed order: build, render, swap, then touch dispatch. Dispatch has
        // to follow the build, because the build fills touchedElements for the points registered
        // in touchPoints.
        callback = object : Runnable {
            override fun run() {
                if (!needsRebuild) {
                    return
                }

                // Copies the volatile field into a local, so the whole pass uses one instance. A
                // context detached by the exit hook skips the pass.
                val buildContextWidgetTree: BuildContextWidgetTree = buildContextWidgetTree?.takeIf { it.isAttached }
                        ?: return

                val viewPort = widgetTreeViewPort ?: return

                buildContextWidgetTree.drawTouchableRectBorders = drawTouchableRectBorders
                // Read on every pass, so padding changes take effect on the next build.
                viewPort.padding = vec4d(paddingLeft, paddingTop, paddingRight, paddingBottom)
                buildCounter.sample {
                    // A true result keeps needsRebuild set, so the next run builds again.
                    needsRebuild = viewPort.build(buildContextWidgetTree)
                }
                renderCounter.sample {
                    buildContextWidgetTree.render(viewPort)
                }
                swapCounter.sample {
                    buildContextWidgetTree.swap()
                }

                for (touchEvent in touchEvents) {
                    // A point with no hits yields an empty list, so every queued event is still
                    // dispatched.
                    val touchedElements: List<TouchedElement> = buildContextWidgetTree.touchedElements.get(touchEvent.touchPoint) ?: emptyList()
                    touchEvent.dispatch(touchedElements)
                }
                // Clearing all three after dispatch means each event is answered once and points
                // do not pile up across frames.
                touchEvents.clear()
                buildContextWidgetTree.touchedElements.clear()
                buildContextWidgetTree.touchPoints.clear()
            }
        }

        setOnTouchListener(TextureViewWidgetClosure3(this))
    }


    /**
     * Guarded by this instance's monitor through the Synchronized methods and the copy in
     * handleDecoderError.
     */
    private val decoderErrorListeners = mutableListOf<(id: String, err: Throwable) -> Unit>()

    @Synchronized
    fun addDecoderErrorListener(listener: (id: String, err: Throwable) -> Unit) {
        // Registering the same listener instance twice has no effect.
        if (decoderErrorListeners.contains(listener)) {
            return
        }
        decoderErrorListeners.add(listener)
    }

    @Synchronized
    fun removeDecoderErrorListener(listener: (id: String, err: Throwable) -> Unit) {
        decoderErrorListeners.remove(listener)
    }


    /**
     * Forwards a decoder error to all registered decoder error listeners.
     */
    private fun handleDecoderError(id: String, decoderError: Throwable) {
        // create a safe copy before activating the listeners to avoid concurrent modifications
        for (listener in synchronized(this) { decoderErrorListeners.toList() }) {
            // Listeners run outside the lock, so they may add or remove listeners while being
            // called.
            listener.invoke(id, decoderError)
        }
    }

    /**
     * Marks the widget tree for a rebuild on the render thread.
     */
    fun refreshRenderState() {
        // The flag is set in a posted job rather than directly, so it joins the same job stream as
        // the viewport and touch updates.
        postJob(object : Runnable {
            override fun run() {
                this@TextureViewWidget.needsRebuild = true
            }
        })
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Layout can change size and padding, and both are read during the build.
        refreshRenderState()
    }

    fun renderWidget(widget: WidgetWithBounds) {
        postJob(object : Runnable {
            override fun run() {
                this@TextureViewWidget.widgetTreeViewPort = WidgetTreeViewPort(widget)
            }
        })
        // Posted after the viewport job, so the rebuild request follows the viewport swap.
        refreshRenderState()
    }

    fun zoomInOn(targetArea: vec4d?) {
        // Does nothing until renderWidget's job has created a viewport.
        widgetTreeViewPort?.let {
            it.animateSceneZoom(targetArea)
            refreshRenderState()
        }
    }

    fun getScaledRootMatrix(): Matrix? {
        // Null when there is no viewport or it has no scaled root matrix.
        return widgetTreeViewPort?.scaledRootMatrix?.toAndroidMatrix()
    }

    private val lifecycleListener = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // refresh once the app comes back to the foreground
            refreshRenderState()
            // Also schedules a normal view redraw, alongside the render rebuild.
            invalidate()
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Skipped in the layout editor's preview, where no real Application is available.
        if(!isInEditMode) {
            // register to get notified when the app is re-opened after a lifecycle change
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if(!isInEditMode) {
            (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(lifecycleListener)
        }
    }

    fun addTouchListener(listener: TouchListener) {
        // Unlike decoder listeners, there is no duplicate check and no lock.
        touchListeners += listener
    }

    /**
     * Posts a synthetic touch at the given point; the callback receives the elements touched there after the next build.
     */
    fun withElements(x: Number, y: Number, callback: TouchCallback) {
        // the order is important, first register event and then mark as dirty, otherwise the render thread may not see the event
        val touchEvent = TouchEventSynthetic(vec2d(x, y), callback)
        // The event is built on the caller's thread but only queued inside the job. If no build
        // context exists yet, the event is still queued without a touch point, so its callback
        // receives an empty list.
        postJob(object : Runnable {
            override fun run() {
                touchEvents.add(touchEvent)
                buildContextWidgetTree?.let {
                    it.touchPoints?.add(touchEvent.touchPoint)
                }
                needsRebuild = true
            }
        })
    }

    /**
     * Receives the elements found at the synthetic touch point, or an empty list.
     */
    interface TouchCallback {
        fun invoke(elements: List<TouchedElement>)
    }


    interface TouchListener {
        /**
         * @param motionEvent the event to be analyzed, must be non null
         * @return true if this listener is selective and wants the elements at the touch point
         */
        fun isSelective(motionEvent: MotionEvent): Boolean
        /**
         * The default empty list applies when the listener was not selective.
         */
        fun onTouch(event: MotionEvent, wasSelective: Boolean, elements: List<TouchedElement> = emptyList())
    }
}
