package de.brilaro.cewe.applib.core.utils.renderExecutor

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.view.View
import de.brilaro.lru_executor.LRUCache
import de.brilaro.lru_executor.LRUExecutor
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class LRURenderExecutor<KeyType, ValueType> private constructor(
    bindings: LRUExecutor.Bindings<KeyType, ValueType>,
    numThreads: Int,
    cache: LRUCache<KeyType, ValueType>
) : LRUExecutor<KeyType, ValueType>(bindings, numThreads, cache) {

    /**
     * Weak keys, so a detached view and its dispatch can be collected without being removed by
     * hand.
     */
    private val dispatchByView = WeakHashMap<View, LRUExecutor.Dispatch<KeyType, ValueType>>()

    /**
     * Request [key] and deliver the result to [dispatch] as long as [view] is alive
     * and no newer request was made for [view].
     */
    fun requestByView(view: View, key: KeyType, dispatch: LRUExecutor.Dispatch<KeyType, ValueType>) {
        val viewRef = WeakReference(view)
        val o = object : LRUExecutor.Dispatch<KeyType, ValueType> {
            // A dispatch is valid only while it is still the latest one stored for its view. Once
            // the view is collected, the lookup finds nothing and the result is dropped.
            private fun isValid(): Boolean =
                synchronized(dispatchByView) { dispatchByView[viewRef.get()] === this }

            // After the result is delivered the entry is removed, so the map does not keep it; a
            // dispatch that requested its key again for a retry stays until the view is gone.
            private fun release() = synchronized(dispatchByView) {
                val v = viewRef.get()
                val state = (dispatch as? DispatchWithErrorHandling<*, *>)?.errorHandlingState
                if (dispatchByView[v] === this && (state == null || state == DispatchWithErrorHandling.ErrorHandlingState.Finished)) {
                    dispatchByView.remove(v)
                }
            }

            override fun onValue(key: KeyType, value: ValueType) {
                if (isValid()) {
                    dispatch.onValue(key, value)
                    release()
                }
            }

            override fun onError(key: KeyType, error: Throwable) {
                if (isValid()) {
                    dispatch.onError(key, error)
                    release()
                }
            }
        }
        synchronized(dispatchByView) {
            dispatchByView[view] = o
        }
        // The executor holds it only weakly; the map entry keeps it alive until its result is
        // delivered or the view is gone.
        request(key, WeakReference(o))
    }

    companion object {
        /**
         * Create a LRU instance and select the amount of threads by the total memory
         *
         * @param bindings Keeps the [LRUExecutor.Bindings] of this LRU instance
         */
        @JvmStatic
        fun <KeyType, ValueType> create(
            context: Context,
            bindings: LRUExecutor.Bindings<KeyType, ValueType>
        ): LRURenderExecutor<KeyType, ValueType> {
            val memInfo = ActivityManager.MemoryInfo()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memInfo)

            val numThreads: Int
            val memSizeCache: Long
            // Devices on M or later with more than 1 GiB of RAM get 4 threads and a 32 MiB cache;
            // all others get 2 threads and 16 MiB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && memInfo.totalMem > 1024L * 1024L * 1024L) {
                numThreads = 4
                memSizeCache = (1024L * 1024L * 32L)
            } else {
                numThreads = 2
                memSizeCache = (1024L * 1024L * 16L)
            }

            return LRURenderExecutor(bindings, numThreads, LRUCache(bindings, memSizeCache))
        }

    }
}
