/*
 * Filter predicate on a snapshot paired with its parsed message. It keeps pairs whose JSON "type"
 * contains "Snapshot"; optString yields an empty string when "type" is absent, so those pairs are
 * dropped.
 */
package de.brilaro.cewe.applib_book.utils

import org.json.JSONObject

import std.datasource.abstractions.dao.Snapshot

internal object UtilPhotobookGetLatestSnapshotSnapshotsClosure3 : (Pair<Snapshot, JSONObject>) -> Boolean {
    override fun invoke(value: Pair<Snapshot, JSONObject>): Boolean =
        value.second.optString("type")

            .contains("Snapshot")
}
