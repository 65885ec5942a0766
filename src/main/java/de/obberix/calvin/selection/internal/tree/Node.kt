/*
 * Builds a selection tree over clustered media items (root, day, daytime, moment, scene, item) and
 * draws items from it one at a time. Each level is a Node. A node sorts its children once when it
 * is constructed, and after every pick a pluggable pick strategy chooses its next child. A pick
 * descends through the current child of each level down to a leaf item. Then each node it passed
 * through counts the pick and moves its cursor, so successive picks spread across the tree.
 * Weights are each group's share of its parent's items, and they steer the equal-distribution
 * strategy.
 */
package de.obberix.calvin.selection.internal.tree

import de.obberix.calvin.selection.internal.data.ClusteredMediaItem
import de.obberix.calvin.selection.internal.data.datetime
import de.obberix.calvin.selection.internal.data.daytime
import de.obberix.calvin.selection.internal.data.logicalDay

/**
 * Each node is either a group of media items or another set of nodes.
 * Each node keeps track of which items were already picked and by which picker strategy the next pick is selected.
 */
open class Node<E>(
    val children: MutableList<E>,
    val weight: Float,
    comparator: Comparator<E>,
    private val pickStrategy: (Node<E>) -> E?
) {
    /**
     * Number of picks that have passed through this node. hasNext compares it with the leaf count,
     * so a node with n leaf items serves at most n picks.
     */
    var picks: Int = 0
        private set

    /**
     * Position in children of the child the next pick descends into. findNextChild sets it from
     * the strategy's answer, and pickByMediaByScore also sets it for leaf nodes.
     */
    var currentIndex: Int = 0

    /**
     * Sorting children in place here happens during construction, so leafs and every later index
     * into children follow the comparator order. Nested nodes contribute their own leafs, already
     * sorted, so the list is the depth-first order of the whole subtree. An empty children list
     * gives no leafs.
     */
    val leafs: List<ClusteredMediaItem> = run {
        children.sortWith(comparator)
        when (children.firstOrNull()) {
            is ClusteredMediaItem -> {
                val childList = children.filterIsInstance<ClusteredMediaItem>()
                childList
            }

            is Node<*> -> {
                val childList = children.filterIsInstance<Node<*>>()
                childList.flatMap { it.leafs }
            }

            else -> {
                emptyList<ClusteredMediaItem>()
            }
        }
    }

    /**
     * Follows the current child at each level down to the item the next pick would return, without
     * changing picks or currentIndex. Returns null once this node is exhausted.
     */
    fun peek(): ClusteredMediaItem? = current().let {
        when (it) {
            is Node<*> -> it.peek()
            is ClusteredMediaItem -> it
            else -> null
        }
    }

    /**
     * The child picks first and updates its own state. Only then does this node count the pick and
     * ask its strategy for the next child, so the strategy already sees the incremented picks.
     */
    fun pick(): ClusteredMediaItem? {
        val current = current()
        return current
            .let {
                when (it) {
                    is Node<*> -> it.pick()
                    is ClusteredMediaItem -> it
                    else -> null
                }
            }
            .also {
                // a pick counts as soon as a child was visited, even if it yielded nothing
                if (current != null) {
                    picks++
                    findNextChild()
                }
            }
    }

    private fun hasNext(): Boolean = picks < leafs.size

    /**
     * The strategy returns a child object, which indexOf maps back to its position. The returned
     * child is ignored by pick.
     */
    private fun findNextChild(): E? = if (hasNext()) {
        pickStrategy(this)
            .let { if (it == null) -1 else children.indexOf(it) }
            .also { currentIndex = it }

        current()
    } else null

    private fun current(): E? = if (hasNext()) {
        children[currentIndex]
    } else null

}

/**
 * Groups items by sceneId into leaf nodes. Each weight is the scene's share of this list, e.g. 3
 * of 10 items gives 0.3.
 */
fun List<ClusteredMediaItem>.toSceneNodes(strategy: PhotoSelectionStrategy) = this
    .groupBy { it.sceneId }
    .map {
        Node<ClusteredMediaItem>(
            children = it.value.toMutableList(),
            weight = it.value.weight(this),
            comparator = strategy.initialSortMedias.toComparator(),
            pickStrategy = strategy.pickStrategyMedias.toStrategy()
        )
    }
    .toMutableList()

/**
 * Scene weights are shares of their moment, because toSceneNodes receives only that moment's
 * items. Moment weights are shares of the list this is called on.
 */
fun List<ClusteredMediaItem>.toMomentNodes(strategy: PhotoSelectionStrategy) = this
    .groupBy { it.momentId }
    .map {
        Node<Node<ClusteredMediaItem>>(
            children = it.value.toSceneNodes(strategy),
            weight = it.value.weight(this),
            comparator = strategy.initialSortScenes.toComparator(),
            pickStrategy = strategy.pickStrategyScenes.toStrategy()
        )
    }
    .toMutableList()

/**
 * Items are first grouped by moment, and then whole moments are bucketed by the daytime of their
 * first item. A moment is therefore never split across two daytimes.
 */
fun List<ClusteredMediaItem>.toDaytimeNodes(strategy: PhotoSelectionStrategy) = this
    .groupBy { it.momentId }
    .values
    .groupBy { daytime(it.first().value.datetime()) }
    .map {
        val children = it.value
            .flatten()
            .toMomentNodes(strategy)
        Node<Node<Node<ClusteredMediaItem>>>(
            children = children,
            weight = it.value.flatten().weight(this),
            comparator = strategy.initialSortMoments.toComparator(),
            pickStrategy = strategy.pickStrategyMoments.toStrategy()
        )
    }
    .toMutableList()

/**
 * Groups whole moments by the logical day of their first item, in the same way as toDaytimeNodes.
 */
fun List<ClusteredMediaItem>.toDayNodes(strategy: PhotoSelectionStrategy) = this
    .groupBy { it.momentId }
    .values
    .groupBy { logicalDay(it.first().value.datetime()) }
    .map {
        val children = it.value
            .flatten()
            .toDaytimeNodes(strategy)
        Node<Node<Node<Node<ClusteredMediaItem>>>>(
            children = children,
            weight = it.value.flatten().weight(this),
            comparator = strategy.initialSortDaytime.toComparator(),
            pickStrategy = strategy.pickStrategyDaytime.toStrategy()
        )
    }
    .toMutableList()

fun List<ClusteredMediaItem>.weight(parent: List<ClusteredMediaItem>): Float = this.size.toFloat() / parent.size

/**
 * The root covers every item, hence weight 1.
 */
fun List<ClusteredMediaItem>.toRootNode(strategy: PhotoSelectionStrategy) = Node<Node<Node<Node<Node<ClusteredMediaItem>>>>>(
    children = this.toDayNodes(strategy),
    weight = 1f,
    comparator = strategy.initialSortDays.toComparator(),
    pickStrategy = strategy.pickStrategyDays.toStrategy()
)

/**
 * Runs max picks and drops the nulls, so fewer than max items come back once the tree runs out of
 * leafs. A max of zero or less gives an empty list.
 */
fun Node<Node<Node<Node<Node<@JvmSuppressWildcards ClusteredMediaItem>>>>>.pick(max: Int) = (0..<max)
    .map { this.pick() }
    .filterNotNull()
