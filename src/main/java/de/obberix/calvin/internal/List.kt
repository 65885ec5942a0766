/*
 * Lazy sequence helpers that produce r-length index combinations in lexicographic order, with or
 * without replacement, mapped back to list elements.
 */
package de.obberix.calvin.internal

// Yields the receiver `times` times, or endlessly when `times` is null.
internal fun <T : Any> T.repeat(times: Int?): Sequence<T> = sequence {
    var i = 0
    while (times == null || i < times) {
        i++
        yield(this@repeat)
    }
}

internal fun <T> List<T>.combinations(r: Int, replace: Boolean = false): Sequence<List<T>> {
    val n = size
    // With replacement, only an empty list yields nothing for r > n.
    if (r > n && (!replace || n == 0)) return emptySequence()

    return sequence {
        var indices = if (replace) 0.repeat(r).toMutableList() else (0 until r).toMutableList()
        yield(indices.map { this@combinations[it] })
        while (true) {
            var i = r - 1
            while (i >= 0 && if (replace) indices[i] == n - 1 else indices[i] == n + i - r) i--
            if (i < 0) break

            if (replace) {
                // Sets position i and all later ones to indices[i]+1, e.g. [0,2,2] with n=3
                // becomes [1,1,1].
                indices = (indices.take(i) + (indices[i] + 1).repeat(r - i)).toMutableList()
            } else {
                indices[i]++
                i++
                for (nextInt in i until r) indices[nextInt] = indices[nextInt - 1] + 1
            }
            yield(indices.map { this@combinations[it] })
        }
    }
}
