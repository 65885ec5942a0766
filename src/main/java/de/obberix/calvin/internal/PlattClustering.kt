package de.obberix.calvin.internal

/**
 * Each element gets up to n neighbours on each side, clipped at the ends, e.g. size 5, n=1, i=0
 * gives indices 0..1.
 */
private fun <T> List<T>.windowed(n: Int): List<List<T>> =
    List(size) { i -> subList((i - n).coerceAtLeast(0), (i + n +1).coerceAtMost(size)) }

/**
 * Applies the **Platt Clustering** algorithm to divide the list into clusters.
 *
 * A cluster is a group of elements that are close to each other according to a
 * similarity metric (defined by the [distance] function). A new cluster is
 * created if the [predicate] is satisfied between two consecutive elements.
 *
 * @param T the type of elements in the list.
 * @param R the type of similarity values computed by [distance].
 * @param windowSize Number of adjacent elements used to calculate the distance baseline.
 * @param distance Function that takes two sequential elements ([T]) and returns their similarity value ([R]).
 * @param predicate Criterion that determines if two sequential elements are split into different clusters, given:
 *  * 1. The similarity value calculated by [distance] between the two elements.
 *  * 2. A list of similarity values ([R]) from the windows around the elements used to calculate the baseline.
 *  * 3. The previous element ([T]) in the sequence.
 *  * 4. The next element ([T]) in the sequence.
 * @return A list of clusters, where each cluster contains elements that are
 *         similar to one another.
 */
fun <T, R> List<T>.plattClustered(windowSize: Int, distance: (T, T) -> R, predicate: (R, List<R>, T, T) -> Boolean): List<List<T>> {
    if (isEmpty()) {
        return emptyList()
    }
    if (size == 1) {
        return listOf(this)
    }

    var currentBucket = mutableListOf<T>()
    val buckets = mutableListOf(currentBucket)

    // Window i is built over the size-1 consecutive distances, so index i lines up with the pair
    // (this[i], this[i+1]).
    zipWithNext(distance)
        .windowed(windowSize).forEachIndexed { i, currentWindow ->
            val leftChar = this[i]
            val rightChar = this[i + 1]

            // The left element always joins the current bucket before a split, so each split
            // starts the new bucket with the right element.
            currentBucket.add(leftChar)

            if (predicate(distance(leftChar, rightChar), currentWindow, leftChar, rightChar)) {
                currentBucket = mutableListOf()
                buckets.add(currentBucket)
            }

            // The final element is never a left element, so it is added once after the last pair.
            if (i + 1 == lastIndex) {
                currentBucket.add(rightChar)
            }
        }

    return buckets
}
