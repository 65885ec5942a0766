/*
 * Reads the DTSnapshot entry from a DTO and unwraps the result with assertOk().get(), handing back
 * the Snapshot. It is meant for mapping a list of DTOs to snapshots.
 */
package de.brilaro.cewe.applib_book.utils

import std.datasource.DTO
import std.datasource.abstractions.dao.DTSnapshot
import std.datasource.abstractions.dao.Snapshot

internal object UtilPhotobookGetLatestSnapshotSnapshotsClosure : (DTO) -> Snapshot {
    override fun invoke(p1: DTO): Snapshot {
        return p1.get(DTSnapshot::class.java)
            .assertOk().get()
    }
}
