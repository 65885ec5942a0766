package de.brilaro.cewe.applib.core.ui.task.workspace.selectiontracker

import androidx.recyclerview.selection.ItemKeyProvider

import de.brilaro.cewe.applib.core.ui.task.workspace.RecyclerAdapterProjects

import java.util.HashMap

/**
 * SCOPE_MAPPED lets the library ask for keys and positions of items that are not bound to a view.
 */
class StableIdProvider(val adapter: RecyclerAdapterProjects)
    : ItemKeyProvider<String>(SCOPE_MAPPED){
    private val positionMap = HashMap<String, Int>()

    /**
     * Caches each position it hands out so a later reverse lookup skips the adapter search.
     */
    override fun getKey(position: Int): String? {
        val item = adapter.getItem(position)
        positionMap[item] = position
        return item
    }

    /**
     * Cached positions are checked against the adapter, so after items move or are removed a stale
     * entry is looked up again.
     */
    override fun getPosition(key: String): Int {
        val cached = positionMap[key]
        if (cached != null && cached in 0 until adapter.itemCount && adapter.getItem(cached) == key)
            return cached
        val position = adapter.getPosition(key)
        positionMap[key] = position
        return position
    }
}
