/*
 * Queue helpers that poll elements into a callback. consumeAll loops until poll returns null, and
 * consumeOne polls just once.
 */
package de.brilaro.cewe.grendelppm.util

import java.util.Queue

fun <T> Queue<T>.consumeAll(consumer: (t: T) -> Unit) {
    var element: T?
    do {
        element = poll()
        element?.let(consumer)
    } while (element != null)
}

inline fun <T> Queue<T>.consumeOne(consumer: (t: T) -> Unit) {
    poll()?.let(consumer)
}
