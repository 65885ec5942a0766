/*
 * Reads each data object's taken-at value through its getter, which is given 0L, and swaps the
 * arguments to compareValues so that larger values sort first.
 */
package de.brilaro.cewe.applib.core.maic.service

import std.datasource.DTO
import std.datasource.abstractions.dao.DTTakenAt

import java.util.Comparator

// Orders by taken-at time, newest first.
class MediaCollectorClosure : Comparator<DTO> {
    override fun compare(a: DTO, b: DTO): Int {
        val aTakenAt = a.get(DTTakenAt::class.java).get(0L)
        val bTakenAt = b.get(DTTakenAt::class.java).get(0L)
        return compareValues(bTakenAt, aTakenAt)
    }
}
