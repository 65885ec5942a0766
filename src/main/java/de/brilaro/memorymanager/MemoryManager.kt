package de.brilaro.memorymanager

import android.app.ActivityManager
import android.content.Context
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The MemoryManager keeps track of all currently used heap space for an android app.
 * For calculation, it uses [ActivityManager.getMemoryInfo]. By setting [_MB_TO_KEEP_FREE] you can
 * keep additional space free.
 *
 * To make use of the MemoryManager, users have to guess how the size of new allocations and how much
 * of the heap space may be used, which can be a bit tricky.
 *
 * Basically, there are two methods:
 *  - [checkAvailableHeap] to check whether a requested allocation fits into current heap space,
 *  - [releaseAllocation] to actually make it available again.
 *  Both can be called with two integer: [width] and [height].
 *  By default, an int has four bytes, resulting in same value of [width] * [height] * 4.
 *  To have a safe approach we suggest to add additional 10% -> `(width * height * 4 * 11) / 10`.
 */
class MemoryManager {

    /**
     * Running total of bytes reserved through checkAvailableHeap and not yet released.
     */
    private var allocSpace = AtomicLong(0L)
    private var _SLEEP_TIME = 100L
    private var _MB_TO_KEEP_FREE = 50
    private val lock: Lock = ReentrantLock()
    private val condition: Condition = lock.newCondition()

    private fun logd(s: String) {
        LoggerFactory.getLogger(MemoryManager::class.java).debug(s)
    }

    private fun info(info: ActivityManager.MemoryInfo, required: Long) {
        logd("AvailMem:             ${info.availMem}")
        logd("Allocation:           ${allocSpace.get()}")
        logd("Trying to allocate:    $required")
    }

    /**
     * Blocks, polling every _SLEEP_TIME ms or on release, until the request fits; returns true
     * only, otherwise throws OutOfMemoryError.
     */
    fun checkAvailableHeap(context: Context, width: Int, height: Int): Boolean {
        lock.lock()
        try {
        var tmpMemoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // add 10% extra of required size
        activityManager.getMemoryInfo(tmpMemoryInfo)
        // Needs width * height * 4 bytes plus 10%, in Long so large sizes don't overflow Int;
        // 1000x1000 gives 4,400,000 bytes.
        val required = ((width * height * 4L * 11) / 10)
        // The reserve is the larger of the configured megabytes (50 MB = 52,428,800 bytes) and the
        // system's low-memory threshold.
        val mbToKeepFree: Long = maxOf(_MB_TO_KEEP_FREE * 1024L * 1024L, tmpMemoryInfo.threshold)
        // Reserves optimistically: the request is added first and taken back again if the total
        // would cut into the reserve.
        while (allocSpace.addAndGet(required) > tmpMemoryInfo.availMem - mbToKeepFree) {
            allocSpace.addAndGet(-required)

            // if we do not have a chance to get required memory even if all previously allocated
            // memory is free again, we do not want to wait for anything and throw an OoM-Error
            if (required > tmpMemoryInfo.availMem - mbToKeepFree) {
                this.info(tmpMemoryInfo, required)
                throw OutOfMemoryError()
            }

            // now pause execution. If another condition release some bytes, there may be enough
            // space to not throw an error and get previously requested memory space
            condition.await(_SLEEP_TIME, TimeUnit.MILLISECONDS)

            // update memory info for next loop run
            tmpMemoryInfo = ActivityManager.MemoryInfo()
            val tmpActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            tmpActivityManager.getMemoryInfo(tmpMemoryInfo)
        }

        return true
        } finally {
            lock.unlock()
        }
    }

    fun releaseAllocation(width: Int, height: Int) {
        // Subtracts the same amount that checkAvailableHeap reserved for the same
        // width and height.
        val required = ((width * height * 4L * 11) / 10)
        lock.withLock {
            allocSpace.addAndGet(-required)
            // Wakes one waiter, which rechecks its request against fresh memory info.
            condition.signal()
        }
    }

    companion object {
        @JvmStatic
        val instance: MemoryManager by lazy { MemoryManager() }
    }

}
