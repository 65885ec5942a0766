package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.grendel.xml.Container

/**
 * A cache for widgets. The cached entry is recreated as soon as its dependencies have changed.
 * Note, that every Cache is a Widget, but not every Widget needs to be a cache.
 * Caches are used to compute resources on demand.
 */
abstract class WidgetCache<T : Widget> : Widget {
    private lateinit var entry: T

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        // The entry is replaced only when its dependencies changed, otherwise the same instance is
        // built again; the old entry is not destroyed here.
        if (this::entry.isInitialized) {
            if (didChangeDependencies(buildContext, entry)) {
                entry = createEntry(buildContext)
            }
        } else {
            entry = createEntry(buildContext)
        }
        return entry.build(buildContext, container)
    }

    /**
     * Checks if the cache needs to be overwritten
     */
    abstract fun didChangeDependencies(buildContext: BuildContext, entry: T): Boolean

    /**
     * Called only if the internal cache is not yet initialized or a previous call returned true.
     */
    abstract fun createEntry(initialBuildContext: BuildContext): T
}
