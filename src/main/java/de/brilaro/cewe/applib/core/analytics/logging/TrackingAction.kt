package de.brilaro.cewe.applib.core.analytics.logging

import android.os.Bundle

import java.util.TreeMap

/**
 * Being a TreeMap, the entries are kept sorted by key.
 */
class TrackingAction : TreeMap<String, String> {

    constructor(local_name: String, type: ActionType) : this(local_name, type, emptyMap())
    constructor(local_name: String, type: ActionType, contextData: String) : this(local_name, type, entriesOf(contextData))
    constructor(local_name: String, type: ActionType, contextData: Bundle) : this(local_name, type, entriesOf(contextData))
    /**
     * The name and the action type are added last, so they override any "action.name" or
     * "action.type" key already present in contextData.
     */
    constructor(local_name: String, type: ActionType, contextData: Map<String, String>) : this(contextData + ("action.name" to local_name) + toEntry(type))

    constructor(entries: Map<String, String>) : super(entries)

    companion object {
        // Parses "key:value,key:value"; any malformed input is kept as a single parser-error entry
        private fun entriesOf(data: String) = try {
            data.split(',').associate {
                // A pair without ':' makes this[1] throw, which the catch turns into the
                // parser-error entry; extra ':' parts are dropped, and a repeated key keeps its
                // last value.
                it.split(':').run { this[0] to this[1] }
            }
        } catch (e: Throwable) {
            mapOf("parser-error" to data)
        }

        // Null values are skipped and all others are stored through toString(), so every entry
        // stays a String.
        private fun entriesOf(data: Bundle) = data.keySet().map {
            data.get(it)
                ?.toString()?.run { it to this }
        }.filterNotNull().associate { (k, v) -> k to v }

        private fun toEntry(actionType: ActionType): Pair<String, String> {
            return "action.type" to actionType.name
        }
    }
}
