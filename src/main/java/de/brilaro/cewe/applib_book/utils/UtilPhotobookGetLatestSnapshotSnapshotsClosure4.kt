/*
 * Rebuilds a snapshot whose time comes from its own JSON message. Id, name, message and kind are
 * copied unchanged from the original snapshot.
 */
package de.brilaro.cewe.applib_book.utils

import org.json.JSONObject

import std.datasource.abstractions.dao.Snapshot

internal object UtilPhotobookGetLatestSnapshotSnapshotsClosure4 : (Pair<Snapshot, JSONObject>) -> Snapshot {
    override fun invoke(value: Pair<Snapshot, JSONObject>): Snapshot {
        // optString also turns a numeric field into text. For example, {"time":1700} gives the
        // text "1700", which parses to a timestamp of 1700.
        val time = value.second.optString("time").toLong()
        val id = value.first.id
        val name = value.first.name
        val message = value.first.message
        val kind = value.first.kind
        return Snapshot.create(id, name, message, time, kind)
    }
}
