package de.brilaro.cewe.applib.core.maic.service

/**
 * Kotlin's Any has no wait/notify: these extensions hand the calls on to [KotlinWaitNotify].
 */
fun Any.notifyAll() = KotlinWaitNotify.notifyAll(this)

fun <T : Any> T.waitFor(condition: (T) -> Boolean) = KotlinWaitNotify.waitFor(this) { condition(it) }
