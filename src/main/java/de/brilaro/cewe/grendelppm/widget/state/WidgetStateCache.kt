package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The abstract WidgetStateCache is designed to expose a reference, which
 * is constructed from another state's dependencies. This reference will
 * only be rebuild, if the dependencies are no longer valid.
 */
abstract class WidgetStateCache<T: Any> : WidgetState, ReadOnlyProperty<Any?, T> {

    /**
     * Reading before the first build throws, because the entry is only set there.
     */
    lateinit var entry: T

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return entry
    }

    abstract fun createEntry(initialBuildContext: BuildContext): T

    abstract fun didChangeDependencies(buildContext: BuildContext, entry: T): Boolean

    /**
     * The entry is created on the first build, and afterwards recreated only when
     * didChangeDependencies returns true.
     */
    override fun build(buildContext: BuildContext) {
        if (this::entry.isInitialized) {
            if (!didChangeDependencies(buildContext, entry)) {
                return
            }
        }

        entry = createEntry(buildContext)
    }
}
