/*
 * The mode and the widget are delegated to autoRebuild observables. Their getters and setters lock
 * on this instance, as do the two mode-editing methods, so a read-copy-write of mode cannot
 * interleave with a change from another thread.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.BuildContextProject
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateAutoRebuild
import de.brilaro.grendel.xml.Container

/**
 * Root widget of a project. It first builds its own state, before building
 * the wrapped widget within a [BuildContextProject].
 */
class WidgetProject(
    private val imageInputDecoder: InputDecoder,
    mode: RenderMode,
    widget: WidgetWithBounds
) : WidgetWithBounds {

    private val autoRebuild = WidgetStateAutoRebuild()

    @get:Synchronized
    @set:Synchronized
    var mode by autoRebuild.observable(mode)

    @get:Synchronized
    @set:Synchronized
    var widget by autoRebuild.observable(widget)

    override val bounds: vec4d
        get() = widget.bounds


    override fun build(buildContext: BuildContext, container: Container): Boolean {
        autoRebuild.build(buildContext)
        val ctx = BuildContextProject(buildContext, mode, imageInputDecoder)
        return widget.build(ctx, container)
    }

    @Synchronized
    fun addModes(modes: List<Int>) {
        // Union without duplicates: modes [1, 2] plus [2, 3] become [1, 2, 3].
        mode = mode.copy(modes = (mode.modes + modes).distinct())
    }

    @Synchronized
    fun removeModes(modes: List<Int>) {
        // Removes every occurrence of each listed mode: [1, 2, 1, 3] minus [1] gives [2, 3].
        mode = mode.copy(modes = (mode.modes - modes).distinct())
    }
}
