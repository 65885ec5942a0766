package de.brilaro.cewe.grendelppm.context.bindings.cache

import android.graphics.Bitmap
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.bindings.DeferredInputBindings
import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.grendel.Context
import de.brilaro.grendel.integration.Input

/**
 * Der Eintrag hat das nötige Wissen (Speicherung, Loading State, Fehler).
 */
class CacheEntry(
    /**
     * Provides the thread specific loading [Context] for a parent [Context].
     */
    private val loadingContexts: LoadingContexts,
    val id: String,
    val revision: Any?
) {
    /**
     * Long.MIN_VALUE marks an entry as never used, so it sorts below every real timestamp.
     */
    var lastUse = Long.MIN_VALUE

    /**
     * The uploaded content of this cache entry, filled by [asInput] from [pendingCacheData].
     */
    @get:Synchronized
    @set:Synchronized
    var cacheData: CacheInputData? = null

    /**
     * Content set by [feedBitmap] which is not yet swapped into [cacheData].
     */
    @get:Synchronized
    @set:Synchronized
    var pendingCacheData: CacheData? = null

    /**
     * The last loading error, if any.
     */
    @get:Synchronized
    @set:Synchronized
    var error: Throwable? = null

    /**
     * Our source of truth if we are currently loading and which work it is
     */
    @get:Synchronized
    @set:Synchronized
    var loader: LoadingJob? = null

    @Synchronized
    fun getMostRecentCacheData(): CacheData? = pendingCacheData ?: cacheData

    @Synchronized
    private fun swapCacheData(newCacheData: CacheInputData?) {
        // Null means there was no pending data; the current cacheData is kept as it is.
        if (newCacheData == null) return

        // The old input is deleted before it is replaced; the pending data is deleted only if it
        // is a different object from the new one, because a CacheInputData passed through as is
        // must stay alive.
        cacheData?.delete()
        cacheData = newCacheData
        (pendingCacheData?.takeIf { it != newCacheData })?.delete()
        pendingCacheData = null
    }

    @Synchronized
    fun asInput(context: Context): Input {
        // Any pending data is promoted first, so the freshest content is returned; CacheBitmapData
        // is uploaded into the given context here.
        pendingCacheData.let { data ->
            swapCacheData(
                when (data) {
                    // create [Input] from a live [android.graphics.Bitmap]
                    is CacheBitmapData -> CacheInputData.fromBitmap(
                        context,
                        data.bitmap,
                        data.originalSize,
                        data.region,
                        data.revision
                    )
                    is CacheInputData -> data
                    else -> null
                }
            )
        }
        // Throws if there was never any data, so callers must check state() before asking for an
        // input.
        return checkNotNull(cacheData).input
    }

    @Synchronized
    fun state(): LoadingState {
        // even if there is an error, we offer an available input
        val anyCacheData = getMostRecentCacheData() != null
        val anyError = error != null

        return when {
            // An error with data present still offers the data, so a failed reload keeps the old
            // image.
            anyError && anyCacheData -> LoadingState.ErrorButAvailable(error!!)
            anyError -> LoadingState.Error(error!!)
            anyCacheData -> LoadingState.Success
            else -> LoadingState.Loading
        }
    }

    @Synchronized
    fun delete() {
        // The loader is interrupted before the data is freed, so a running job cannot feed into
        // the deleted entry.
        loader?.interrupt()
        cacheData?.delete()
        pendingCacheData?.delete()
        loader = null
    }

    private fun minDifferenceOfSizeComponents(srcSize: vec2i, destSize: vec2i): Int {
        // Uses the smaller axis difference, e.g. request 100x50 against 120x51 gives min(20,1)=1,
        // which counts as valid.
        return (srcSize - destSize).abs().values.min()
    }

    @Synchronized
    fun isValid(requestSize: vec2i, region: vec4d): Boolean {
        val loadingJob = loader

        val cacheData = getMostRecentCacheData()

        // regions cannot be compared exactly, thus the region is ignored

        if (cacheData?.revision == revision) {
            // While loading, only the exact size being loaded counts, so the same request does not
            // start a second load.
            if (loadingJob?.isRunning() == true) {
                // ignore other cache states outside loading
                return requestSize == loadingJob.size
            }
            // allow an epsilon of 1 px
            if (cacheData != null && minDifferenceOfSizeComponents(
                    requestSize,
                    cacheData.bmpSize
                ) <= 1
            ) {
                return true
            }
        }
        return false
    }

    @Synchronized
    fun isLoading(): Boolean {
        return loader?.isRunning() ?: false
    }

    interface LoadingJob {
        val size: vec2i
        fun interrupt()

        @Throws(InterruptedException::class)
        fun await()

        fun isRunning(): Boolean
    }

    @Throws(InterruptedException::class)
    fun feedBitmap(parentContext: Context, bmp: Bitmap, originalSize: vec2i, revision: Any?) {
        // This replaces any earlier pending data without deleting it.
        pendingCacheData = createCacheDataFromBitmap(parentContext, bmp, originalSize, revision)
    }

    /**
     * Erzeugt je nach [DeferredInputBindings.TEXTURE_UPLOAD_IN_SHARED_CONTEXT] direkt ein [CacheInputData] im
     * Loading Context oder ein [CacheBitmapData].
     */
    @Throws(InterruptedException::class)
    private fun createCacheDataFromBitmap(
        parentContext: Context,
        bmp: Bitmap,
        originalSize: vec2i,
        revision: Any?
    ): CacheData {
        return if (DeferredInputBindings.TEXTURE_UPLOAD_IN_SHARED_CONTEXT) {
            // create the input within a loading context
            loadingContexts.getLoadingContext(parentContext).let { loadingContext ->
                try {
                    // The loading context must be current on this thread for the upload; the
                    // finally block always releases it and returns it to the pool.
                    loadingContext.makeCurrent()
                    Interrupt.check()

                    CacheInputData.fromBitmap(
                        loadingContext,
                        bmp,
                        originalSize,
                        region = vec4d(),
                        revision
                    ).also {
                        // ensure, that if interrupted, we rollback the creation immediately
                        try {
                            // If an interrupt arrives during the upload, the new input is deleted
                            // right away and not leaked.
                            Interrupt.check()
                        } catch (e: Throwable) {
                            // undo our creation in that case and rethrow
                            it.delete()
                            throw e
                        }
                    }
                } finally {
                    Context.makeNoneCurrent()
                    loadingContexts.putLoadingContext(loadingContext)
                }
            }
        } else {
            // Without shared-context upload, the bitmap is kept as is and uploaded later by
            // asInput in the render context.
            CacheBitmapData(bmp, originalSize, vec4d(), revision)
        }
    }
}
