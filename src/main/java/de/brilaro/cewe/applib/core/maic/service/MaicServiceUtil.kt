/*
 * Bridges blocking callers to the coroutine-based Calvin engine for photo media: clustering into
 * events, home location estimation, event naming and media evaluation each wrap a suspending call
 * in runBlocking. The collection evaluate first evaluates the media items through the list
 * evaluate. It then runs smart selection on the evaluated items and stores the result on the
 * collection, splitting one progress callback between the two phases. evaluateBlocking instead
 * goes through the MaicService singleton and waits on a condition for its completion callback.
 * workerCount and getBitmap are internal helpers that size a worker pool and load a downsized
 * image of one item.
 */
package de.brilaro.cewe.applib.core.maic.service

import android.content.Context
import android.graphics.Bitmap
import android.os.Build

import com.brilaro.wdg.Dimension
import com.brilaro.wdg.Scale

import de.obberix.calvin.Calvin
import de.obberix.calvin.clustering.util.HomeLocation
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.naming.EventNamingResult
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvaluatableCollection
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia
import de.brilaro.cewe.applib.core.maic.service.model.MaicPhotoCollection
import de.brilaro.cewe.applib.core.utils.FakeProgressCaller
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.SimpleCondition
import de.brilaro.core.lang.ComposedProgress
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.core.log.Log
import de.brilaro.image_cache.ImageCache
import de.brilaro.image_decoder.DecoderOptions
import de.brilaro.image_decoder.ImageDecoder
import de.brilaro.io_binding.NativeInput
import de.brilaro.wdg.android.AndroidGraphics

import java.io.FileInputStream

import kotlin.math.max

import kotlinx.coroutines.runBlocking

import std.datasource.DS
import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.DTLocalFile
import std.datasource.abstractions.dao.Id

class MaicServiceUtil {



    companion object {
        /**
         * Edge length passed to Scale.scaleToFitOutside for both width and height when getBitmap
         * sizes an image for evaluation.
         */
        private val imageEvaluationSize = 600

        /**
         * Unwraps each MaicMedia to its Calvin media and blocks the calling thread until the
         * clusterer returns, then wraps every resulting cluster in a MaicEvent; a null home
         * location is passed through as is.
         */
        @JvmStatic
        fun cluster(
            calvin: Calvin,
            media: List<MaicMedia>,
            homeLocation: Coordinate?
        ): List<MaicEvent> = runBlocking { calvin.eventClusterer.cluster(media.map { it.media }, homeLocation).map { MaicEvent(it) } }



        /**
         * Blocks the caller until the estimate is done; the result is nullable, so callers must
         * handle the case where no home location is found.
         */
        @JvmStatic
        fun estimateHomeLocation(
            media: List<MaicMedia>,
        ): Coordinate? = runBlocking{
            HomeLocation.estimate(media.map { it.media })
        }

        /**
         * Evaluates the given photo collection. The returned collection will have an evaluation result set.
         *
         * @param context The Android context.
         * @param calvin An instance of the calvin service.
         * @param collection The collection to evaluate.
         * @param progress A progress callback.
         * @param <T> The subclass of the photo collection to evaluate.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun <T : MaicEvaluatableCollection> evaluate(
            context: Context,
            calvin: Calvin,
            collection: T,
            progress: ProgressCallback<Float>?
        ): T {
            // The first 90% of the caller's progress range goes to per-media evaluation. The last
            // 10% is driven by a FakeProgressCaller while smart selection runs, since no progress
            // callback is passed to that step.
            val progressCalledByEvaluate =
                if (progress == null) null else ComposedProgress.interval(progress, 0f, 0.9f)
            val evaluatedMedias = evaluate(context, calvin, collection.getMedia(), false, progressCalledByEvaluate)
            val progressCaller =
                if (progress == null) null else FakeProgressCaller(ComposedProgress.interval(progress, 0.9f, 1f), 10, 2000L)
            try {
                progressCaller?.start()

                // Smart selection receives the media returned by the evaluation above, not the
                // collection's original items.
                val smartSelectionResult = runBlocking(block = MaicServiceUtilCompanionEvaluateResultClosure(calvin, evaluatedMedias))

                collection.setEvaluationResult(MaicEvaluatableCollection.EvaluationResult(smartSelectionResult))

                progressCaller?.stop()
            } finally {
                // Runs on success and failure alike, so the fake progress ticker is stopped even
                // when smart selection throws; on success it follows the earlier stop().
                progressCaller?.stop(false)
            }

            return collection
        }

        /**
         * Because progress comes after the defaulted cacheOnly, Kotlin callers can leave out
         * cacheOnly only by naming progress. Without JvmOverloads, Java sees just this
         * five-argument form, so the four-argument overload below fills that gap.
         */
        @JvmStatic
        fun evaluate(
            context: Context,
            calvin: Calvin,
            medias: List<MaicMedia>,
            cacheOnly: Boolean = false,
            progress: ProgressCallback<Float>?
        ): List<MaicMedia> = runBlocking(block = MaicServiceUtilCompanionEvaluateClosure(calvin, medias, cacheOnly, context, progress))

        @JvmStatic
        fun name(
            calvin: Calvin,
            event: MaicEvent,
            homeLocation: Coordinate?
        ): EventNamingResult = runBlocking(block = MaicServiceUtilCompanionNameClosure(calvin, event, homeLocation))

        /**
         * Blocks the current thread until MaicService invokes the completion callback, which
         * signals the condition; no progress callback is passed.
         */
        @Throws(InterruptedException::class)
        @JvmStatic
        fun evaluateBlocking(context: Context, imageSet: List<Id>) {
            try {
                val condition = SimpleCondition()
                MaicService.getInstance(context)
                    .evaluate(MaicPhotoCollection(context, imageSet), null
                    ) { condition.signal() }
                condition.await()
            } catch (ex: Throwable) {
                // Interrupt.rethrow sees every error first; anything it does not throw on is only
                // logged as a warning, so the caller gets neither a result nor an exception.
                Interrupt.rethrow(ex)
                android.util.Log.w(
                    MaicServiceUtil::class.java.simpleName,
                    "Could not evaluate images"
                )
            }
        }

        @JvmStatic
        fun evaluate(context: Context, calvin: Calvin, medias: List<MaicMedia>, callback: ProgressCallback<Float>?): List<MaicMedia>
            = evaluate(context, calvin, medias, false, callback)

        /**
         * Leaves one core free but keeps at least one worker, capped at 4 from API 26, 3 from API
         * 23 and 2 below. Example: 8 cores on API 28 give min(7, 4) = 4; 1 core gives max(1, 0) =
         * 1.
         */
        internal val workerCount: Int
            get() = max(1, Runtime.getRuntime().availableProcessors() - 1).coerceAtMost(if (Build.VERSION.SDK_INT >= 26) 4 else if (Build.VERSION.SDK_INT >= 23) 3 else 2)

        /**
         * Returns a bitmap of the item sized from its original dimensions, or null when any step
         * fails.
         */
        internal fun getBitmap(applicationContext: Context, media: MaicMedia): Bitmap? {
            System.currentTimeMillis()
            try {
                val dataSourcePool = AbsApplicationCewe.getDatasourcePool(applicationContext)
                // Any exception from looking up the item or its local file falls to the catch
                // below and yields null.
                val mediaDto = DS.get(dataSourcePool, media.id).get()
                val localFile = mediaDto.get(DTLocalFile::class.java).get()
                val fis = FileInputStream(localFile)
                val scale = Scale.scaleToFitOutside(imageEvaluationSize, imageEvaluationSize)
                val targetDimension = Dimension(0, 0)
                // Only the image metadata is decoded to find the original size
                val trueTargetDimension = NativeInput(fis).use { `in` ->
                    val decoderOptions = DecoderOptions()
                    decoderOptions.onlyMeta = true
                    val result = ImageDecoder.decode(`in`, decoderOptions)
                    val realSize = Dimension(result.originalDimensions[0], result.originalDimensions[1])
                    val targetDimensionForRectAd = scale.apply(realSize)
                    val factorX = targetDimensionForRectAd.width * 1f / realSize.width
                    val factorY = targetDimensionForRectAd.height * 1f / realSize.height
                    // Both sides are multiplied by the larger of the two factors, keeping the
                    // aspect ratio. Example: if the scaled size is 801×600 for a 4000×3000
                    // original, the factors are 0.20025 and 0.2. The result is then 801×600, since
                    // 3000×0.20025 = 600.75 is truncated to 600.
                    val scaleFactor = max(factorX, factorY)
                    Dimension((realSize.width * scaleFactor).toInt(), (realSize.height * scaleFactor).toInt())
                }
                val accessor = AndroidGraphics.createImageDataAccessor(dataSourcePool, media.id)
                val cacheAccessor = AndroidGraphics.makeCacheAccessor(accessor)
                return ImageCache.sliceImage(cacheAccessor, media.id.toString(), trueTargetDimension.width, trueTargetDimension.height, 0L)
            } catch (e: Throwable) {
                // Restores the thread's interrupt flag when an interrupt is in the trace, because
                // returning null would otherwise hide it from the caller.
                if (Interrupt.traceContainsInterrupt(e)) Thread.currentThread().interrupt()
                Log.e(MaicServiceUtil::class.java, e)
                return null
            }
        }
    }
}
