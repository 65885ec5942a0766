package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext

/**
 * Implementations that keep no dependencies can rely on the default build, which does nothing.
 */
interface WidgetState {
    /**
     * Builds the dependencies of this state for the given [buildContext].
     */
    fun build(buildContext: BuildContext) {
        // By default, the state is doing nothing
    }
}
