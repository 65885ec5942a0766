package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Represents a unique place in a CeWe project on which [Issue]s can occur
 */
data class PageGroup(
    val plane: Plane?,
    val groupId: GroupId?,
) : Comparable<PageGroup> {

    /**
     * Computed once at construction from the constructor values, so it takes part in sorting but
     * not in equals or hashCode.
     */
    val groupPageType: PageGroupType = PageGroupType.fromGroupAndPlane(
        groupId,
        plane,
    )

    /**
     * A card product consists of 4 GroupIds. For cards we want to group by product.
     * This function returns the product number (starting with 1) or null if this is not a card group.
     */
    val cardProductNumber: Int?
        get() = if (groupPageType.isCard() && groupId != null) {
            // Four consecutive logical page numbers form one card product, e.g. logical page
            // numbers 0 to 3 give product 1 and 4 to 7 give product 2.
            groupId.logicalPageNumber / 4 + 1
        } else {
            null
        }

    /**
     * For book double pages the GroupId is used for sorting, for all other pages this is null.
     * The cover is not a book double page, so it is sorted by its [groupPageType] instead.
     */
    val bookPageNumber: GroupId?
        get() = if (groupPageType.isAnyBookDoublePage()) groupId else null

    /**
     * This comparable treats a null value as equal to any other value,
     * so that the next selector in [compareTo] decides the order.
     */
    private class NonNullsComparable<T : Comparable<*>>(val value: T?) : Comparable<NonNullsComparable<T>> {

        /**
         * Returning 0 when either side is null means this comparison cannot be used as a total
         * order on its own; it only defers to the later selectors.
         */
        override fun compareTo(other: NonNullsComparable<T>) =
            if (this.value != null && other.value != null) {
                compareValues(this.value, other.value)
            } else {
                0
            }
    }

    /**
     * This function defines the sorting of pages on which issues occur
     */
    override fun compareTo(other: PageGroup): Int {
        // Selectors are applied in order: card product, book page, page type, group id, then plane, so
        // pages of one card product stay together before their type decides the order.
        return compareValuesBy(
            this,
            other,
            { NonNullsComparable(it.cardProductNumber) },
            { NonNullsComparable(it.bookPageNumber) },
            { it.groupPageType },
            { it.groupId },
            { it.plane?.toString() }
        )
    }

    companion object {
        fun listFromIssue(issue: Issue): List<PageGroup> =
            UtilIssue.getPlanes(issue)
                .map { PageGroup(it, issue.groupId) }
    }

}
