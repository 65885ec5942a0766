package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeAutoRebuild
import kotlin.properties.Delegates

/**
 * This widget state object is very useful for all stateful widgets.
 * You can use [observable] delegate to roll your own [WidgetState] with
 * automatic and manual re-render capabilities.
 *
 * This implementation finds it's requested rebuild by searching for
 * the closest [BuildScopeAutoRebuild] instance by traversing the [BuildContext]
 * during build phase.
 */

open class WidgetStateAutoRebuild : WidgetState {

    // rebuild callback of the closest BuildScopeAutoRebuild, refreshed on every build
    @Volatile
    private var requestRebuild: (() -> Unit)? = null


    /**
     * Use this [observable] delegate function to implement a state, which will automatically
     * render your widget during a state changing value is assigned.
     */
    fun <T> observable(
        initialValue: T,
        onChange: ((newValue: T) -> Unit)? = null
    ) = Delegates.observable(initialValue) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // onChange runs before the rebuild request, so the rebuild sees any side effects of
            // the callback.
            onChange?.invoke(newValue)
            // Nothing is rebuilt if no scope was found on the last build or build never ran.
            requestRebuild?.invoke()
        }
    }


    /**
     * Walks from this context up through its parents; the first BuildScopeAutoRebuild found wins.
     */
    override fun build(buildContext: BuildContext) {
        var parent: BuildContext? = buildContext
        while (parent != null) {
            if (parent is BuildScopeAutoRebuild) {
                requestRebuild = parent.requestRebuild
                return
            }
            parent = parent.parent
        }

        // Cleared when no scope is found, so a callback from an earlier build is not kept.
        requestRebuild = null
    }
}
