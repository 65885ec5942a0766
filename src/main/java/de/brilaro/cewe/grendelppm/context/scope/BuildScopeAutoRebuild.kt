package de.brilaro.cewe.grendelppm.context.scope

/**
 * Mixin for BuildScope specifications, this allows to automatically request a re-layout of the complete rendering
 * tree. This may be implemented through reflow operations.
 *
 * The implementation can assume, that the supplier is backed by an immutable state, thus calling this function is safe.
 */
interface BuildScopeAutoRebuild : BuildScope {
    /**
     * Invoking this asks for a re-layout of the whole rendering tree rather than of a single
     * element.
     */
    val requestRebuild: (() -> Unit)?
}
