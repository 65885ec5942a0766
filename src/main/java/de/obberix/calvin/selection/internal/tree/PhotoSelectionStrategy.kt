/*
 * Bundles the sort order and pick strategy for each tree level into one configuration that the
 * node builders read.
 */
package de.obberix.calvin.selection.internal.tree

/**
 * Each field is named for the level it orders or chooses among. For example, initialSortDays and
 * pickStrategyDays act on the day nodes under the root, and so on down to the items inside a
 * scene.
 */
data class PhotoSelectionStrategy(
    val initialSortDays: SortStrategyNode = SortStrategyNode.COMPARE_BY_INTEREST_CONTANT_DESC,
    val initialSortDaytime: SortStrategyNode = SortStrategyNode.COMPARE_BY_INTEREST_CONTANT_DESC,
    val initialSortMoments: SortStrategyNode = SortStrategyNode.COMPARE_BY_NEAR_DUPLICATES_AND_INTEREST_CONTENT_DESC,
    val initialSortScenes: SortStrategyNode = SortStrategyNode.COMPARE_BY_NEAR_DUPLICATES_AND_INTEREST_CONTENT_DESC,
    val initialSortMedias: SortStrategyLeaf = SortStrategyLeaf.COMPARE_BY_MEDIA_SCORE_DESC,
    val pickStrategyDays: PickStrategy = PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
    val pickStrategyDaytime: PickStrategy = PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
    val pickStrategyMoments: PickStrategy = PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
    val pickStrategyScenes: PickStrategy = PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
    val pickStrategyMedias: PickStrategyLeaf = PickStrategyLeaf.PICK_BY_MEDIA_SCORE
)
