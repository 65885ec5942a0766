/*
 * Pairs a snapshot with its message parsed as a JSONObject. The org.json constructor throws
 * JSONException when the message is not valid JSON.
 */
package de.brilaro.cewe.applib_book.utils

import org.json.JSONObject

import std.datasource.abstractions.dao.Snapshot

internal object UtilPhotobookGetLatestSnapshotSnapshotsClosure2 : (Snapshot) -> Pair<Snapshot, JSONObject> {
    override fun invoke(value: Snapshot): Pair<Snapshot, JSONObject> {
        return Pair(value, JSONObject(value.message))
    }
}
