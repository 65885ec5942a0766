/*
 * Caches decoded images per resource id for a rendering context, decoding them on a fixed pool of
 * two threads and recording decoder failures on each entry. makeAvailable creates or replaces an
 * entry and starts a small first load, getBitmap later reloads at a power-of-two size that fits
 * the requested output, and expireCache drops entries not touched since its previous call. The map
 * is guarded by this object's monitor and each entry by its own, and every LoadingJob registers
 * itself as its entry's loader when it is built.
 */
package de.brilaro.cewe.grendelppm.context.bindings

import android.os.Build
import android.os.Handler
import android.os.Looper
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.cewe.grendelppm.context.bindings.cache.CacheEntry
import de.brilaro.cewe.grendelppm.context.bindings.cache.LoadingContexts
import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.grendel.Context
import de.brilaro.grendel.integration.Input
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.pow
import org.slf4j.LoggerFactory

class DeferredInputBindings(
    private val inputDecoder: InputDecoder,
    val onImageDecoded: (() -> Unit)?,
    val onDecoderError: ((resourceId: String, throwable: Throwable) -> Unit)?
) :
    ContextInputBindingsWithErrorCache() {
    /**
     * Keyed by resource id and guarded by this object's monitor.
     */
    private val cache = HashMap<String, CacheEntry>()
    private val grendelContext: Context
        get() = super.context
    /**
     * Size of the first decode started by makeAvailable, before any output size is known.
     */
    private val quickLoadResolution = vec2i(256, 256)
    val loadingContexts = LoadingContexts()
    private val numLoadingThreads = 2
    private val loadingExecutor = Executors.newFixedThreadPool(numLoadingThreads)
    /**
     * Current cycle number; entries stamped with an older value are removed by the next
     * expireCache.
     */
    private var useCycle = Long.MIN_VALUE

    @Synchronized
    override fun resetRenderError() {
        // Only the last failing delete is kept and rethrown, after every errored entry has been
        // removed.
        var error: Throwable? = null
        cache.entries.removeAll {
            val unwrappedError = it.value.error
            unwrappedError != null && {
                try {
                    it.value.delete()
                } catch (e: Throwable) {
                    error = e
                }
                // Returning true removes the entry even when its delete threw.
                true
            }()
        }
        if (error != null) {
            throw error as Throwable
        }
    }

    override val renderError: RenderError?
        @Synchronized get() = RenderError.fromErrorsOrNull(cache.entries.mapNotNull {
            val e = it.value.error
            if (e != null) it.key to e else null
        })

    /**
     * Only the map lookup holds this object's lock, so other entries stay reachable while this one
     * is locked; getValue throws when the id was never made available.
     */
    override fun getBitmapSize(id: String): vec2i = synchronized(this) { cache.getValue(id) }.let { cacheEntry ->
        synchronized(cacheEntry) {
            cacheEntry.lastUse = useCycle
            // Stamping lastUse keeps the entry alive through the next expireCache.
            cacheEntry.getMostRecentCacheData()!!.originalSize//TODO Brauchen wir mostRecentCacheData? Wir könnten z.B. auch Metainformationen zum Image bereithalten, ohne dass dafür bereits eine Bitmap im Speicher sein muss...
        }
    }

    override fun getBitmap(id: String, outputSize: vec2d, region: vec4d): Input =
        synchronized(this) { cache[id]!! }.let { cacheEntry ->
            synchronized(cacheEntry) {
                // May start a sharper or different-region decode; the entry's current data is
                // still returned meanwhile.
                loadInNewResolution(cacheEntry, outputSize, region)
                cacheEntry.lastUse = useCycle
                cacheEntry.asInput(grendelContext)
            }
        }

    /**
     * For example, an output width of 300 gives log2 of about 8.23, rounded up to 9, so a width of
     * 512; a width of 256 stays 256.
     */
    private fun vec2d.nextLoadingSize(): vec2i {
        // rounds up to the next power of two
        fun Double.nextLoadingSize() = 2.0.pow(ceil(log2(this))).toInt()

        return vec2i(x.nextLoadingSize(), y.nextLoadingSize())
    }

    private fun loadInNewResolution(cacheEntry: CacheEntry, outputSize: vec2d, region: vec4d) {
        val newSize: vec2i = outputSize.nextLoadingSize()
        synchronized(cacheEntry) {
            // If the rounded size is larger than the image on either axis, the whole original size
            // is used instead, so a 512 by 512 request for a 400 by 300 image loads 400 by 300.
            val realNewSize = cacheEntry.getMostRecentCacheData()?.let {
                if (newSize.x > it.originalSize.x
                    || newSize.y > it.originalSize.y
                ) {
                    it.originalSize
                } else newSize
            } ?: newSize;
            if (!cacheEntry.isValid(realNewSize, region)) {
                // The stale load is cancelled before the new job replaces it as the entry's
                // loader.
                cacheEntry.loader?.interrupt()
                LoadingJob(cacheEntry, realNewSize, region)
            }
        }
    }

    @Synchronized
    fun expireCache() {
        cache.entries.removeAll {
            if (it.value.lastUse != useCycle) {
                // Waits for a running decode so that it cannot feed a bitmap into an entry already
                // deleted.
                if (it.value.isLoading()) {
                    try {
                        checkNotNull(it.value.loader).await()
                    } catch (e: Throwable) {
                        //its ok. It was interrupted, we don't care
                    }
                }
                it.value.delete()
                true
            } else {
                false
            }
        }
        // Entries not touched again with makeAvailable, getBitmap or getBitmapSize before the next
        // call will be expired then.
        useCycle++
    }

    @Synchronized
    fun makeAvailable(resourceWithNonNullId: WidgetStateResource): LoadingState {
        val id = requireNotNull(resourceWithNonNullId.id)
        val revision = resourceWithNonNullId.revision
        cache[id]?.let { cacheEntry ->
            if (cacheEntry.revision == revision) {
                cacheEntry.lastUse = useCycle
                // Same revision: the existing entry and its load are reused.
                return cacheEntry.state()
            }
            // A changed revision: the old load is awaited and the entry deleted before a fresh one
            // replaces it.
            if (cacheEntry.isLoading()) {
                try {
                    checkNotNull(cacheEntry.loader).await()
                } catch (e: Throwable) {
                    //the stale load's outcome is not needed
                }
            }
            cacheEntry.delete()
        }
        return CacheEntry(loadingContexts, id, revision).let { cacheEntry ->
            LoadingJob(cacheEntry, quickLoadResolution)
            cache[id] = cacheEntry
            cacheEntry.lastUse = useCycle
            cacheEntry.state()
        }
    }

    companion object {
        // Textur-Upload im geteilten Kontext erst ab API 23
        var TEXTURE_UPLOAD_IN_SHARED_CONTEXT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    @Synchronized
    override fun delete() {
        try {
            // Repeats shutdownNow until the pool has terminated, ignoring interrupts of the
            // calling thread so that no decode can still be running when entries are deleted.
            while (true) {
                try {
                    do {
                        loadingExecutor.shutdownNow()
                    } while (!loadingExecutor.awaitTermination(100, TimeUnit.NANOSECONDS))
                    break
                } catch (_: InterruptedException) {
                }
            }
            // Every entry and the loading contexts are deleted even if some fail; the last error
            // is rethrown.
            var error: Throwable? = null
            cache.values.forEach {
                try {
                    it.delete()
                } catch (e: Throwable) {
                    error = e
                }
            }
            cache.clear()
            try {
                loadingContexts.delete()
            } catch (e: Throwable) {
                error = e
            }
            if (error != null) {
                throw error as Throwable
            }
        } catch (e: Throwable) {
            // Prints the failure before passing it on to the caller.
            e.printStackTrace()
            throw e
        }
    }

    private inner class LoadingJob(
        val cacheEntry: CacheEntry,
        override val size: vec2i,
        val region: vec4d? = null
    ) : CacheEntry.LoadingJob {
        /**
         * Assigned in init, once the job has registered itself with its entry.
         */
        var future: Future<*>

        private fun extracted(
            id: String,
            revision: Any?
        ) {
            try {
                // Skips the decode when the job was cancelled before it started.
                Interrupt.check()
                val result = inputDecoder.decodeImage(id, size)
                // A successful decode clears an earlier failure, so the entry no longer shows up
                // in renderError.
                cacheEntry.error = null
                cacheEntry.feedBitmap(grendelContext, result.bitmap, result.originalSize, revision)
                onImageDecoded?.let {
                    Handler(Looper.getMainLooper()).post {
                        it()//just notify, when it was loaded completely
                    }
                }
            } catch (e: InputDecoderException) {
                // Kept on the entry so renderError reports it and resetRenderError can drop the
                // entry.
                cacheEntry.error = e
                onDecoderError?.let {
                    Handler(Looper.getMainLooper()).post {
                        it(id, e)
                    }
                }
            } catch (_: InterruptedException) {
            } catch (e: Throwable) {
                // Any other failure is only logged and leaves the entry's error unchanged.
                LoggerFactory.getLogger(this.javaClass).error("Unknown error loading $id in ${size.x} x ${size.y}", e)
            }
        }

        init {
            cacheEntry.loader = this
            val id = cacheEntry.id
            // Id and revision are read once here, so the decoded bitmap is fed with the revision
            // this job was created for.
            val revision = cacheEntry.revision
            future = loadingExecutor.submit {
                extracted(id, revision)
            }
        }

        override fun isRunning(): Boolean = !future.isDone
        override fun interrupt() {
            // Passing true interrupts the worker thread if the decode is already running.
            future.cancel(true)
        }

        override fun await() {
            // Rethrows a failure or a cancellation of the job, which both callers catch and
            // ignore.
            future.get()
        }
    }

}
