/*
 * Supplies the functions a Node calls to choose its next child. Leaf nodes walk their items in
 * sorted order. Inner nodes choose by round robin or by equal distribution according to weight.
 * Both inner strategies rotate the children to start after the current one and skip any child
 * whose peek finds nothing left. toStrategy maps the enum values onto these functions.
 */
package de.obberix.calvin.selection.internal.tree

import de.obberix.calvin.selection.internal.data.ClusteredMediaItem

enum class PickStrategy {
    PICK_BY_ROUND_ROBIN,
    PICK_BY_EQUAL_DISTRIBUTION
}

/**
 * Returns the item at position picks in the sorted leafs and stores that index in currentIndex.
 * The nth pick of a scene therefore takes its nth item in comparator order.
 */
fun pickByMediaByScore(node: Node<ClusteredMediaItem>): ClusteredMediaItem? {
    return if (node.picks < node.leafs.size) {
        node.currentIndex = node.picks
        node.leafs[node.picks]
    } else {
        null
    }
}

/**
 * Example: with 10 picks in the parent, a child that received 2 of them and has weight 0.3 has
 * ratio 0.2 and is underweight.
 */
private fun <T> isUnderweight(
        node: Node<T>,
        totalPicks: Int
): Boolean {
    val ratio = node.picks.toFloat() / totalPicks
    return ratio < node.weight
}

/**
 * The first pick goes to the first sorted child. Later picks consider the children that still have
 * an item, in rotation order after the current one, and take the first that has had less than its
 * weight's share of picks. If none is underweight, the next child in rotation is taken. Returns
 * null once all leafs are used.
 */
fun <E> pickByEqualDistribution(node: Node<Node<E>>): Node<E>? {
    if (node.picks == 0) {
        return node.children.first()
    } else if (node.picks < node.leafs.size) {
        val possibleCandidates = node.permutateRoundRobin()
                .mapNotNull { candidate ->
                    candidate.peek()?.let { head -> candidate to head }
                }

        val underweight = possibleCandidates.filter { isUnderweight(it.first, node.picks) }

        return when {
            underweight.isEmpty() -> possibleCandidates.firstOrNull()?.first
            else -> underweight.firstOrNull()?.first
        }
    }
    return null
}

/**
 * Takes the next child in rotation that still has an item to give.
 */
fun <E> pickByRoundRobin(node: Node<Node<E>>): Node<E>? {
    if (node.picks == 0) {
        return node.children.first()
    } else if (node.picks < node.leafs.size) {
        return node.permutateRoundRobin()
                .mapNotNull { candidate ->
                    candidate.peek()?.let { head -> candidate to head }
                }.first().first
    }
    return null
}

// Rotates the children so that the one after the current index comes first.
fun <T> Node<T>.permutateRoundRobin(): List<T> = if (this.currentIndex == this.children.size) {
    this.children
} else {
    this.children.subList(this.currentIndex + 1, this.children.size) + this.children.subList(0, this.currentIndex + 1)
}

fun <E> PickStrategy.toStrategy(): (Node<Node<E>>) -> Node<E>? {
    return when (this) {
        PickStrategy.PICK_BY_EQUAL_DISTRIBUTION -> ::pickByEqualDistribution
        PickStrategy.PICK_BY_ROUND_ROBIN -> ::pickByRoundRobin
    }
}

fun PickStrategyLeaf.toStrategy(): (Node<ClusteredMediaItem>) -> ClusteredMediaItem? {
    return when (this) {
        PickStrategyLeaf.PICK_BY_MEDIA_SCORE -> ::pickByMediaByScore
    }
}
