/*
 * Contract for a node in a chain of build contexts: Android context, a mutable Grendel context, an
 * optional parent (null by default) and resource loading.
 */
package de.brilaro.cewe.grendelppm.context

import android.content.Context

import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.grendel.Context as GrendelContext

interface BuildContext {
    val context: Context
    var grendelContext: GrendelContext?
    val parent: BuildContext?
        get() = null

    fun makeAvailable(resourceWithNonNullId: WidgetStateResource): LoadingState
}
