/*
 * Sets up an image resource on each build. The id is the JSON form of the data source id, computed
 * again only when that id changes. The decoder is the image decoder of the nearest
 * BuildScopeProject, found by walking up from the given build context through its parents.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.SingleEntryCache

import std.datasource.abstractions.dao.Id

class WidgetStateResourceImage(private val dsIdProvider: () -> Id?) : WidgetStateResource {
    /**
     * Holds the last data source id with its JSON, so repeated builds with the same id skip
     * toJson.
     */
    private val idCache = SingleEntryCache<Id?, String?>()

    override lateinit var decoder: InputDecoder
    override var id: String? = null

    override fun build(buildContext: BuildContext) {
        val currentDsId = dsIdProvider()
        // reuse the cached json as long as the data source id is unchanged
        val entry = idCache.entry
        id = if (entry != null && entry.first == currentDsId) {
            entry.second
        } else {
            // A null data source id gives a null id, and the null pair is cached, so the next null
            // id is a cache hit.
            val json = currentDsId?.toJson()
            idCache.entry = currentDsId to json
            json
        }

        var context: BuildContext? = buildContext
        var projectScope: BuildScopeProject? = null
        // The given context itself is checked before its parents.
        while (context != null) {
            if (context is BuildScopeProject) {
                projectScope = context
                break
            }
            context = context.parent
        }
        // Throws if no context in the chain is a BuildScopeProject.
        decoder = requireNotNull(projectScope).imageDecoder
    }
}
