/*
 * Orders entries for photo selection. Entries whose type cannot be read go last. Directories and
 * regular files each use their own Sorting, which the private sort applies to a pair, and an id
 * comparison breaks any remaining tie.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import java.util.Locale

import kotlin.comparisons.compareValues
import kotlin.comparisons.compareValuesBy

import std.datasource.DTO
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTTakenAt
import std.datasource.abstractions.dao.DTCreatedAt
import std.datasource.abstractions.dao.DTLastMod

/**
 * Sorts directories before files, then by the configured date or name sorting for folders and files
 * and finally by the id in descending order.
 */
class DTOPhotoSelctionComparator(
    val folderSorting: Sorting = Sorting.DateAsc,
    val fileSorting: Sorting = Sorting.DateAsc,
) : Comparator<DTO> {
    /**
     * The Asc and Desc variants read the same keys; sort only flips the sign for the Desc ones.
     */
    enum class Sorting {
        DateAsc,
        DateDesc,
        NameAsc,
        NameDesc
    }

    override fun compare(left: DTO, right: DTO): Int {
        val leftTypeResult = left.get(DTEntryType::class.java)
        val rightTypeResult = right.get(DTEntryType::class.java)

        // Unreadable types sort after readable ones, and two unreadable entries compare equal
        // without reaching the id tie-break.
        if (leftTypeResult.hasErr() && rightTypeResult.isOk) {
            return 1
        }

        if (rightTypeResult.hasErr() && leftTypeResult.isOk) {
            return -1
        }

        if (leftTypeResult.hasErr() && rightTypeResult.hasErr()) {
            return 0
        }

        var leftType = leftTypeResult.get()
        var rightType = rightTypeResult.get()

        // files are always after dirs
        if (leftType != rightType) {
            if (leftType == DTEntryType.EntryType.Directory && rightType != DTEntryType.EntryType.Directory) {
                return -1
            }

            if (leftType != DTEntryType.EntryType.Directory && rightType == DTEntryType.EntryType.Directory) {
                return 1
            }

            // Two different non-directory types are ordered by their EntryType declaration order.
            return leftType.ordinal - rightType.ordinal
        }

        // Only Directory and Regular get a configured Sorting; other matching types fall straight
        // through to the id.
        if (leftType == DTEntryType.EntryType.Directory) {
            val c = sort(left, right, folderSorting)
            if (c != 0) {
                return c
            }
        }

        if (leftType == DTEntryType.EntryType.Regular) {
            val c = sort(left, right, fileSorting)
            if (c != 0) {
                return c
            }
        }

        // Ids compare as strings, so with ids 9 and 10 the entry 9 comes first, because "9" is
        // greater than "10" and the order is descending.
        val leftId = left.get(DTId::class.java).get().toString()
        val rightId = right.get(DTId::class.java).get().toString()

        // tie-break on the id, descending
        return rightId.compareTo(leftId)
    }

    private fun sort(left: DTO, right: DTO, sorting: Sorting): Int {
        var res = when (sorting) {
            Sorting.DateAsc, Sorting.DateDesc -> {
                // Compares taken-at first, then created-at, then last-modified, with a missing
                // value counting as 0, so an undated entry precedes dated ones under DateAsc.
                compareValuesBy(
                    left,
                    right,
                    { o -> o.get(DTTakenAt::class.java).get(0L) },
                    { o -> o.get(DTCreatedAt::class.java).get(0L) },
                    { o -> o.get(DTLastMod::class.java).get(0L) })
            }

            Sorting.NameAsc, Sorting.NameDesc -> {
                // Lowercasing with the default locale makes case irrelevant; a missing name counts
                // as empty and comes first under NameAsc.
                val a = left.get(DTDisplayName::class.java).get("").lowercase(Locale.getDefault())
                val b = right.get(DTDisplayName::class.java).get("").lowercase(Locale.getDefault())
                compareValues(a, b)
            }
        }

        when (sorting) {
            Sorting.DateAsc, Sorting.NameAsc -> {
            }

            Sorting.DateDesc, Sorting.NameDesc -> {
                res *= -1
            }
        }
        return res
    }
}
