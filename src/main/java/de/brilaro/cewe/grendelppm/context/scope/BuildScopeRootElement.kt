package de.brilaro.cewe.grendelppm.context.scope

import de.brilaro.grendel.xml.Container

/**
 * Mixin for BuildScope specifications, this indicates that a root element is required,
 * which must be a container.
 * Note: This does not specify the size request. Each surface should have its own rules,
 * e.g. a thumbnail should try occupy a 1:1 square
 */
interface BuildScopeRootElement : BuildScope {
    /**
     * Elements are built into this container; its size is left to each surface's own rules.
     */
    val rootElement: Container
}
