package de.obberix.calvin.internal

/**
 * Utility method to simulate the frozen K/N enhancement
 *
 * Side effects: None, makes no change to the data.
 */
inline fun <T> freeze (o: T): T  {
    // Returns the argument itself; nothing is copied or made immutable.
    return o
}

/** The receiver form of [freeze], as the data classes call it from their init blocks. */
@JvmName("freezeReceiver")
inline fun <T> T.freeze(): T = freeze(this)
