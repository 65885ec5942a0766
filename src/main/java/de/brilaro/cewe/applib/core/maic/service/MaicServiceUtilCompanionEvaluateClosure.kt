/*
 * Runs a pool of coroutine workers that attach vision attributes to media and returns the
 * processed media. The loop below sends each media not flagged isToSmall through a channel. Each
 * worker reuses stored attributes, or, unless cacheOnly is set, computes them from the media's
 * bitmap with one shared evaluator that the first worker needing it creates. The evaluator is
 * closed once all work ends.
 */
package de.brilaro.cewe.applib.core.maic.service

import android.content.Context

import de.obberix.calvin.Calvin
import de.obberix.calvin.VisionEvaluator
import de.obberix.calvin.data.assign
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.core.log.Log

import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

internal class MaicServiceUtilCompanionEvaluateClosure(
    private val calvin: Calvin,
    private val medias: List<MaicMedia>,
    private val cacheOnly: Boolean,
    private val context: Context,
    private val progress: ProgressCallback<Float>?,
) : suspend (CoroutineScope) -> List<MaicMedia> {

    override suspend fun invoke(scope: CoroutineScope): List<MaicMedia> {
        Log.d(MaicServiceUtil::class.java, "Begin evaluate.")

        val resultList = mutableListOf<MaicMedia>()
        val visionDataStore = calvin.visionDataStore
        // Unbuffered, so each send suspends until a worker takes the media; closing it later ends
        // every worker's loop.
        val mediaChannel = Channel<MaicMedia>()
        val jobList = mutableListOf<Job>()
        val sem = Semaphore(1)
        // The vision evaluator is created lazily by the first worker that needs it and shared by all workers.
        val vision = AtomicReference<VisionEvaluator?>()

        try {
            repeat(MaicServiceUtil.workerCount) {
                Log.d(MaicServiceUtil::class.java, "Spawning Worker $it.")
                jobList.add(scope.launch {
                    for (media in mediaChannel) {
                        if (Thread.currentThread().isInterrupted) break
                        Log.d(MaicServiceUtil::class.java, "Received ${media.id}.")
                        var attr = visionDataStore.find(media.media.id)
                        var cached = true
                        if (attr == null && !cacheOnly) {
                            cached = false
                            // The semaphore lets only one worker at a time check for and create
                            // the shared evaluator, so only one is built.
                            sem.acquireUninterruptibly()
                            if (vision.get() == null) {
                                Log.d(MaicServiceUtil::class.java, "Creating new Vision.")
                                vision.set(calvin.visionEvaluator)
                                Log.d(MaicServiceUtil::class.java, "Vision created.")
                            }
                            sem.release()

                            // If no bitmap is obtained, attr stays null and the media is still
                            // returned, just without attributes.
                            attr = MaicServiceUtil.getBitmap(context, media)?.let { vision.get()?.process(it) }
                        }
                        if (attr != null) {
                            // Only freshly computed attributes are written back, because cached
                            // ones already came from the store.
                            if (!cached) visionDataStore.insert(media.media.id, attr)
                            media.setMedia(media.media.assign(attr), media.moment, media.id)
                        }
                        Log.d(MaicServiceUtil::class.java, "${media.id} finished.")
                        // Results arrive in the order workers finish them, not in input order.
                        resultList.add(media)
                        // For example, with 12 media in the list and 3 finished, this reports
                        // 0.25.
                        progress?.notifyProgress(resultList.size / medias.size.toFloat())
                    }
                })
            }
            for (media in medias) {
                if (media.isToSmall) continue
                Log.d(MaicServiceUtil::class.java, "Sending ${media.id}.")
                mediaChannel.send(media)
            }
            Log.d(MaicServiceUtil::class.java, "Waiting for all Jobs to finish.")
            // Closing after the last send lets the workers drain the channel and exit, and joinAll
            // waits for them before the list is returned.
            mediaChannel.close()
            jobList.joinAll()
            Log.d(MaicServiceUtil::class.java, "All Jobs to finished.")
            return resultList
        } finally {
            // Runs even on failure or cancellation, so the evaluator is closed and cleared.
            synchronized(sem) {
                vision.get()?.close()
                vision.set(null)
            }
        }
    }
}
