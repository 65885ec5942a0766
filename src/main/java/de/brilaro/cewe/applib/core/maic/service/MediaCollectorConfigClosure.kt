/*
 * Each call builds a new pool of exactly four threads with an unbounded queue, so extra tasks wait
 * instead of being rejected.
 */
package de.brilaro.cewe.applib.core.maic.service

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object MediaCollectorConfigClosure : (() -> ThreadPoolExecutor) {
    override fun invoke(): ThreadPoolExecutor {
        return ThreadPoolExecutor(4, 4, 2L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>())
    }
}
