package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType

/**
 * This enum describes the pages that can be used to access a certain part of the project
 */
enum class PageGroupType {

    /**
     * Returned when the group id matches none of the known ids or sibling sets, including a null
     * group id.
     */
    UNDEFINED,

    /**
     * Cover
     */
    COVER,

    /**
     * Month pages of a calendar
     */
    CALENDAR_MONTH,

    /**
     * Double pages of a book, or their left or right cut plane
     */
    BOOK_DOUBLE_PAGE_LEFT,
    BOOK_DOUBLE_PAGE_RIGHT,
    BOOK_DOUBLE_PAGE,

    /**
     * Print pages of a creative product
     */
    CREATIVE_PRINT_PAGE,

    /**
     * Exterior front of a card
     */
    CARD_FRONT,

    /**
     * Interior front of a card
     */
    CARD_INTERIOR_FIRST,

    /**
     * Interior back of a card
     */
    CARD_INTERIOR_SECOND,

    /**
     * Exterior back of a card
     */
    CARD_BACK,

    /**
     * Picture side of a postcard
     */
    POSTCARD_IMAGE_SIDE,

    /**
     * Address side of a postcard
     */
    POSTCARD_ADDRESS_SIDE;

    /**
     * Used to decide whether the group id takes part in sorting as a book page number.
     */
    fun isAnyBookDoublePage(): Boolean = this in arrayOf(
        BOOK_DOUBLE_PAGE_LEFT,
        BOOK_DOUBLE_PAGE_RIGHT,
        BOOK_DOUBLE_PAGE,
    )

    /**
     * Used to decide whether a card product number is computed for sorting.
     */
    fun isCard(): Boolean = this in arrayOf(
        CARD_FRONT,
        CARD_INTERIOR_FIRST,
        CARD_INTERIOR_SECOND,
        CARD_BACK,
    )

    companion object {

        // Shared, unsynchronised cache filled lazily by siblings.
        private val groupIdSiblings = hashMapOf<GroupId, Set<GroupId>>()

        /**
         * This function groups GroupIds by the page to which they belong.
         * GroupIds that only differ in their numeric suffix (for example Month1 and its siblings)
         * are grouped together. Results are cached.
         */
        private fun siblings(target: GroupId): Set<GroupId> =
            groupIdSiblings.getOrPut(target, {
                // Scans every GroupId constant on the first lookup per target; later lookups for
                // the same target come from the cache.
                GroupId.values()
                    .filter { baseName(it) == baseName(target) }
                    .toHashSet()
            })

        /**
         * Removes numeric suffix and returns only base name
         */
        private fun baseName(id: GroupId) = id.name.replace(
            "\\d*$".toRegex(),
            "",
        )

        /**
         * Return the type of page, that a group id belongs to
         */
        fun fromGroupAndPlane(groupId: GroupId?, plane: Plane?): PageGroupType {
            return when {
                // Exact matches are tested before the sibling sets so these ids are never
                // classified by base name.
                groupId == GroupId.ImageSide -> POSTCARD_IMAGE_SIDE
                groupId == GroupId.AddressSide -> POSTCARD_ADDRESS_SIDE
                groupId == GroupId.Cover -> COVER
                // A null groupId matches no sibling set and ends in UNDEFINED.
                siblings(GroupId.Month1).contains(groupId) -> CALENDAR_MONTH
                // For a double page the plane decides the type; a null plane or any other plane id
                // gives BOOK_DOUBLE_PAGE.
                siblings(GroupId.DoublePage0).contains(groupId) ->
                    // distinguish the left and right cut plane of a double page
                    when (plane?.id) {
                        PlaneType.LeftPageCut -> BOOK_DOUBLE_PAGE_LEFT
                        PlaneType.RightPageCut -> BOOK_DOUBLE_PAGE_RIGHT
                        else -> BOOK_DOUBLE_PAGE
                    }
                siblings(GroupId.Page0).contains(groupId) -> CREATIVE_PRINT_PAGE
                siblings(GroupId.Exterior_Front0).contains(groupId) -> CARD_FRONT
                siblings(GroupId.Interior_Front0).contains(groupId) -> CARD_INTERIOR_FIRST
                siblings(GroupId.Interior_Back0).contains(groupId) -> CARD_INTERIOR_SECOND
                siblings(GroupId.Exterior_Back0).contains(groupId) -> CARD_BACK

                // error state
                else -> UNDEFINED
            }
        }
    }
}
