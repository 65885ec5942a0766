/*
 * Build scope that carries the root XML Container, so descendants can find it with getScope. The
 * Android context, Grendel context reads and writes, and makeAvailable are all forwarded to the
 * parent, so this scope holds no state of its own besides the root element.
 */
package de.brilaro.cewe.grendelppm.context

import android.content.Context

import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeRootElement
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.Context as GrendelContext

class BuildContextRootElement(
    override val parent: BuildContext,
    override val rootElement: Container
) : BuildScopeRootElement, BuildContext {
    override val context: Context
        get() = parent.context
    override var grendelContext: GrendelContext?
        get() = parent.grendelContext
        set(value) {
            parent.grendelContext = value
        }

    override fun makeAvailable(resourceWithNonNullId: WidgetStateResource): LoadingState {
        return parent.makeAvailable(resourceWithNonNullId)
    }
}
