package de.brilaro.cewe.grendelppm.util

/**
 * Collects the hash codes of the values given to [update].
 */
class HashBuilder {
    var hash = 1
        private set

    fun update(value: Any?) {
        val h = when (value) {
            null -> 0
            is FloatArray -> value.contentHashCode()
            is DoubleArray -> value.contentHashCode()
            is IntArray -> value.contentHashCode()
            is Array<*> -> value.contentDeepHashCode()
            else -> value.hashCode()
        }
        hash = 31 * hash + h
    }
}

/**
 * A hash of the values that the block gives to [HashBuilder.update], in that order.
 */
inline fun calculateHash(block: HashBuilder.() -> Unit): Int = HashBuilder().apply(block).hash
