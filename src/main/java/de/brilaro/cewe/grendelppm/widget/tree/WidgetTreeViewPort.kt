package de.brilaro.cewe.grendelppm.widget.tree

import de.brilaro.android_native.vut_jni.FitMode
import de.brilaro.android_native.vut_jni.animation.AnimatedValue
import de.brilaro.android_native.vut_jni.animation.Interpolator
import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.rectd
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.BuildContextRootElement
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.grendel.xml.Matrix
import kotlin.math.pow

/**
 * Hosts a bounded widget under a root Matrix element. The root's transform fits the widget's scene
 * bounds into the viewport minus padding. animateSceneZoom starts an animation of those scene
 * bounds, and each build reads the animation's current value, recomputes scaledRootMatrix, and
 * rebuilds the widget beneath the root. build keeps reporting a change while the zoom animation
 * runs, so callers keep building until it settles. padding and scaledRootMatrix are guarded by the
 * instance lock, which build also takes for the matrix update.
 */
open class WidgetTreeViewPort(private val widget: WidgetWithBounds) : WidgetTree {
    override lateinit var root: Matrix

    @get:Synchronized
    val scaledRootMatrix = mat3d()

    @set:Synchronized
    @get:Synchronized
    var padding = vec4d()

    private val sceneBoundsAnimation =
        AnimatedValue(Interpolation.decelerate, widget.bounds)

    @Synchronized
    fun animateSceneZoom(targetSceneBounds: vec4d?, duration: Long = 300L) {
        // A null target animates back to the widget's own full bounds.
        sceneBoundsAnimation(duration, targetSceneBounds ?: widget.bounds)
    }

    object Interpolation {
        /**
         * Eases out: x = 0.5 gives 1 - 0.25 = 0.75, so most of the motion happens early and it
         * slows toward the end.
         */
        val decelerate: (Double) -> Double = { x: Double -> 1.0 - (1.0 - x).pow(2) }

        @Suppress("unchecked_cast")
        val linear: (Double) -> Double = Interpolator.Linear.make(Double::class.java as Class<Double?>)

        @Suppress("unchecked_cast")
        val quadratic: (Double) -> Double = Interpolator.Quadratic.make(Double::class.java as Class<Double?>)

        @Suppress("unchecked_cast")
        val cubic: (Double) -> Double = Interpolator.Cubic.make(Double::class.java as Class<Double?>)

        @Suppress("unchecked_cast")
        val sinusoidal: (Double) -> Double = Interpolator.Sinusoidal.make(Double::class.java as Class<Double?>)
    }

    override fun build(buildContext: BuildContext): Boolean {
        // Throws NullPointerException if the context carries no grendelContext.
        val grendelContext = buildContext.grendelContext!!
        // The root is created on the first build, because it needs the grendelContext.
        if (!::root.isInitialized) {
            root = Matrix(grendelContext)
        }
        // Drops the children of the previous build before the widget adds them again.
        root.clear()
        var changed = false

        //update root bounds in context of viewport size
        val viewBounds = rectd(0, 0, grendelContext.width, grendelContext.height)
        synchronized(this) {
            root.bounds = viewBounds

            val effectiveBounds = viewBounds.rectShrink(padding)
            val sceneBounds = sceneBoundsAnimation.currentValue
            // Maps the animated sceneBounds onto the padded view rectangle with MEET fit mode,
            // starting from identity so earlier frames do not accumulate.
            scaledRootMatrix.setIdentity().mapRect(effectiveBounds, sceneBounds, FitMode.MEET)
        }

        root.transform = scaledRootMatrix
        // The result stays true while the zoom animation runs, even if the widget itself reports
        // no change, so another frame gets built.
        changed =
            widget.build(BuildContextRootElement(buildContext, root), root) || sceneBoundsAnimation.running

        return changed
    }
}
