/*
 * Compares Snapshots by timestamp alone with compareValues, so sorting with it puts the oldest
 * first.
 */
package de.brilaro.cewe.applib_book.utils

import std.datasource.abstractions.dao.Snapshot

class UtilPhotobookGetLatestSnapshotInlinedSortedByClosure<T> : Comparator<Snapshot> {
    override fun compare(o1: Snapshot, o2: Snapshot): Int {
        return compareValues(o1.timestamp, o2.timestamp)
    }
}
