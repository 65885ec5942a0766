/*
 * Adds to the context input bindings a summary of cached render errors and a way to clear them.
 */
package de.brilaro.cewe.grendelppm.context.bindings

import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.grendel.integration.ContextInputBindings

abstract class ContextInputBindingsWithErrorCache : ContextInputBindings() {
    abstract val renderError: RenderError?
    abstract fun resetRenderError()
}
