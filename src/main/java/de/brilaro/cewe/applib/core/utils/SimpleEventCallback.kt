package de.brilaro.cewe.applib.core.utils

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Registers one shared callback delegate on events. The first callback passed to [registerOn] is kept
 * and reused for all later registrations; events only hold it weakly.
 */
class SimpleEventCallback<T> {
    private val delegateRef = AtomicReference<T>()

    private fun <T> AtomicReference<T>.getOrPut(value: T): T {
        while (true) {
            val old = this.get()
            val current = old ?: value
            // Retries until the CAS succeeds; once a value is set it is never replaced, so the
            // first callback wins.
            if (this.compareAndSet(old, current)) {
                return current
            }
        }
    }

    fun registerOn(event: T, callback: T) {
        val delegate = delegateRef.getOrPut(callback)
        // Events hold the delegate only weakly, so this instance's strong reference keeps it
        // alive.
        SimpleEvent.register(event, WeakReference(delegate))
    }
}
