/*
 * Turns the files found in a data source pool into MaicMedia items, caching both the raw listings
 * and the DTOs enriched with pixel size, capture time and location. collectMedia drives
 * everything: it optionally resets the caches, lists each unscanned source recursively on a worker
 * pool (scanDTO), and then updates metadata for the chosen DTOs in parallel (updateMetaData).
 * Per-source progress is kept in scanState, so repeated calls skip work already done. The three
 * maps are swapped or read under a single read/write lock, while each CacheEntry is guarded by its
 * own monitor. Enriched DTOs are also written back to the pool's cache, if the pool has one.
 */
package de.brilaro.cewe.applib.core.maic.service

import com.brilaro.wdg.DecodingException
import com.brilaro.wdg.ImageInfo
import com.brilaro.wdg.ds.DTImageInfo
import com.brilaro.wdg.skia.ImageDecoder

import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.MediaItem
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConstants
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.ds.mediastore.DTLocation

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

import org.slf4j.LoggerFactory

import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.DTOBuilder
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTEntryType.EntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTLastMod
import std.datasource.abstractions.dao.DTLocalFile
import std.datasource.abstractions.dao.DTMimeType.MimeType
import std.datasource.abstractions.dao.DTPixelRotatedDimension
import std.datasource.abstractions.dao.DTTakenAt
import std.datasource.abstractions.dao.Id
import std.datasource.implementations.DataSourceCache

/** The MediaCollector translates the data source structures of a DataSourcePool into [MaicMedia] items
 * and caches the scanned DTOs together with their updated metadata.
 *
 * There is a config object which provides the necessary parameters such as latency optimizations.
 *
 */
object MediaCollector {

    /**
     * Scan parameters. When imagesToScan is non-empty, only those ids are updated and sources are
     * never listed. fastScan restricts the work to DCIM paths, and fastScanLimit caps how many
     * entries are queued for update.
     */
    data class Config(
        val pool: DataSourcePool,
        val sources: List<Id> = emptyList(),
        val fastScan: Boolean = true,
        val imagesToScan: List<Id> = emptyList(),
        val keepOriginalDataSourceId: Boolean = true,
        val resetCache: Boolean = false,
        val executorFactory: () -> ExecutorService = MediaCollectorConfigClosure,
        val mimeTypes: List<MimeType> = listOf(MimeType.ImageJpeg, MimeType.ImagePng, MimeType.ImageWebp),
        /**
         * fast scan limit is an estimate only to reduce the maximum worst case I/O reading latency.
         */
        val fastScanLimit: Int = 4000,
    )

    /**
     * Used for the MAIC service, so the ids of the resulting media get their data source id
     * replaced.
     */
    fun maicServiceConfig(pool: DataSourcePool, sources:List<Id>, fastScan: Boolean) = Config(pool, sources, fastScan, keepOriginalDataSourceId = false)
    /**
     * Updates only the given images, with fast scan on by default, which has no effect because no
     * source listing is involved.
     */
    fun coverConfig(pool: DataSourcePool, images: List<Id>) = Config(pool, imagesToScan = images)

    fun dtoCacheScan(pool: DataSourcePool) {
        /**
         * Runs a full, non-fast collection over the cache ids reported by the adapter constants,
         * which fills dtoCache, mediaCache and the pool cache as a side effect.
         */
        collectMedia(Config(pool, DSListRecyclerViewAdapterConstants.getCacheIds().map { Id.createEmpty(it) }, false ))
    }

    /**
     * Per-source progress: Dto means the source has been listed into dtoCache, and Fast or Full
     * means a metadata pass of that kind has completed over it.
     */
    enum class ScanState {
        None,
        Dto,
        Fast,
        Full
    }
    /**
     * These maps are vars so that resetCache can replace all three at once under the write lock.
     */
    private var scanState = ConcurrentHashMap<Id, ScanState>()
    private var dtoCache = ConcurrentHashMap<Id, List<DTO>>()
    private var mediaCache = ConcurrentHashMap<Id, CacheEntry>()
    // lock all cache related data structures at once
    private val lock = ReentrantReadWriteLock()
    /**
     * Registers unknown ids as None as a side effect, so any lookup also adds the id to the map.
     */
    private fun scanState(id: Id): ScanState {
        return scanState.getOrPut(id) {
            ScanState.None
        }
    }

    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, cache writes run one at a time
     * on a single thread, which exits after 2 seconds idle.
     */
    private val cacheExecutor: ExecutorService = ThreadPoolExecutor(0, 1,2L, TimeUnit.SECONDS, LinkedBlockingDeque())

    /**
     * The mutable fields are changed only inside synchronized(entry), both in updateMetadata and
     * in the cache write task.
     */
    data class CacheEntry(var dto: DTO, var metaDataUpdated: Boolean = false, var cached: Boolean = false)

    /**
     * dto is null for ids from imagesToScan; updateMetadata then loads it from the pool.
     */
    private data class ToUpdate(val id: Id, val dto: DTO?=null)

    /**
     * Picks the DTOs to enrich, updates them in parallel and returns their ids, whether or not
     * each update succeeded. collectMedia filters out the failures through metaDataUpdated.
     */
    private fun updateMetaData(config: Config): List<Id> {
        val dtosToUpdate = ArrayList<ToUpdate>()
        var totalDtos = 0;
        if (config.imagesToScan.isEmpty()) {
            // Sources still in None were never listed, so they are skipped.
            config.sources.filter { scanState(it) != ScanState.None }.forEach { id ->
                lock.readLock().withLock {
                    val dtos = dtoCache.getOrPut(id) { emptyList() }
                    totalDtos+=dtos.size
                    for (dto in dtos) {
                        if (config.fastScan) {
                            // path precheck
                            val localFile = dto.get(DTLocalFile::class.java).get()
                            val filepath = localFile.absolutePath.lowercase()
                            // The path is lowercased first, so the match is case-insensitive. For
                            // example, ".../DCIM/Camera/a.jpg" is kept, while
                            // ".../DCIM/Screenshots/b.png" is dropped.
                            val matches = (filepath.contains("${File.separator}dcim${File.separator}") && !filepath.contains("screenshot"))
                            if (matches) {
                                val id = dto.get(DTId::class.java).get()
                                dtosToUpdate.add(ToUpdate(id, dto))
                            }
                            // dtosToUpdate is shared by all sources, so once the limit is reached,
                            // every later source stops after its first entry.
                            if (config.fastScan && dtosToUpdate.size >= config.fastScanLimit) {
                                break
                            }
                        } else {
                            val id = dto.get(DTId::class.java).get()
                            dtosToUpdate.add(ToUpdate(id, dto))
                        }
                    }
                }
            }
            MaicPerformance.dtosTotal(totalDtos)
        } else {
            config.imagesToScan.forEach { id -> dtosToUpdate.add(ToUpdate(id)) }
        }

        if (config.imagesToScan.isEmpty()) {
            // If the sources have already reached the requested level, the ids are returned
            // without decoding anything. A set of sources that are all Full also satisfies a fast
            // request, through the next check.
            if (config.fastScan && config.sources.all { scanState(it) == ScanState.Fast }) {
                return dtosToUpdate.map { it.id }
            }
            if (config.sources.all { scanState(it) == ScanState.Full }) {
                return dtosToUpdate.map { it.id }
            }
        }

        val executor = config.executorFactory()

        // Incremented before each submit, so the wait below cannot end while any job is still
        // queued.
        val running = AtomicInteger()
        try {
            MaicPerformance.dtosToUpdate(dtosToUpdate.size)
            dtosToUpdate.forEach { item ->
                running.incrementAndGet()

                executor.execute {
                    try {
                        updateMetadata(config, item)
                    } catch (e: Throwable) {
                        // Decoding failures are expected for broken images and are silently
                        // skipped. Other errors are logged, and in neither case do they stop the
                        // batch.
                        if (e !is DecodingException) {
                            LoggerFactory.getLogger(MediaCollector::class.java).error("updateMedia", e)
                        }
                    } finally {
                        running.decrementAndGet()
                        running.notifyAll()
                    }
                }
            }

            running.waitFor { running.get() <= 0 }
        } finally {
            executor.shutdownNow()
        }
        // Checked after the pool is shut down, so an interrupted run never marks its sources as
        // Fast or Full.
        Interrupt.check()
        if (config.imagesToScan.isEmpty()) {
            config.sources.filter { scanState(it) != ScanState.None }.forEach { id ->
                scanState[id] = if (config.fastScan) ScanState.Fast else ScanState.Full
            }
        }
        return dtosToUpdate.map { it.id }
    }

    /**
     * Uses getOrPut to create the cache entry. The entry's monitor then ensures that only one
     * thread enriches a given DTO. If updateDTO returns null (no pixel size), the entry stays not
     * updated, so a later call retries it.
     */
    private fun updateMetadata(config: Config, toUpdate: ToUpdate) {
        val id = toUpdate.id
        val entry = mediaCache.getOrPut(id) {
            var dto = toUpdate.dto ?: DS.get(config.pool, toUpdate.id).get()
            CacheEntry(dto)
        }
        synchronized(entry) {
            if (entry.metaDataUpdated) {
                return
            }

            val updated = updateDTO(entry.dto) ?: return
            entry.dto = updated
            entry.metaDataUpdated = true

            // Called while the entry lock is held; the asynchronous half of the cache write takes
            // the same lock later.
            updateDTOCache(config, entry)
        }
    }

    /**
     * Collect the media.
     */
    fun collectMedia(config: Config): List<MaicMedia> {
        // This runs before anything else, so a reset call always rescans from scratch.
        if (config.resetCache) {
            resetCache()
        }

        Interrupt.check()
        if (config.imagesToScan.isEmpty()) {
            MaicPerformance.collectDTOBegin()
            try {
                scanDTO(config)
            } finally {
                MaicPerformance.collectDTOEnd()
            }
        }

        Interrupt.check()
        MaicPerformance.updateDTOsBegin()
        val updated = try {
            updateMetaData(config)
        } finally {
            MaicPerformance.updateDTOsEnd()
        }

        // The read lock keeps resetCache from swapping the maps while entries are turned into
        // media. Entries whose update failed, or which maic rejects, are dropped, and so are items
        // flagged isToSmall.
        return lock.read {
            updated.mapNotNull {
                mediaCache[it]?.takeIf { it.metaDataUpdated }?.let { maic(config, it) }
            }
        }.filter { !it.isToSmall }
    }

    fun resetCache() {
        lock.write {
            // The maps are replaced rather than cleared, so a caller that already holds a
            // reference to an old map keeps a consistent copy.
            dtoCache = ConcurrentHashMap()
            mediaCache = ConcurrentHashMap()
            scanState = ConcurrentHashMap()
        }
    }

    private fun scanDTO(config: Config) {
        // A cheap check without the lock; it is repeated under the write lock because another
        // thread may have finished the scan in between.
        if (config.sources.all { scanState(it) != ScanState.None }) {
            return
        }

        // The write lock is held for the entire listing, so concurrent metadata passes and result
        // mapping wait until every source is in dtoCache.
        lock.write {
            if (config.sources.all { scanState(it) != ScanState.None }) {
                return
            }

            // each unscanned source is scanned with a fresh thread pool
            val toScan = config.sources.filter { scanState(it) == ScanState.None }
            toScan.forEach { source ->
                val scanExecutor = config.executorFactory()

                val jobs = AtomicInteger()
                val out = ArrayList<DTO>()

                try {
                    scanRecursive(config, source, scanExecutor, jobs, out)
                    jobs.waitFor { jobs.get() <= 0 }
                } finally {
                    scanExecutor.shutdownNow()
                }
                Interrupt.check()
                // Sorted once here, so later fast scans walk the entries in this order when they
                // apply fastScanLimit.
                val sorted = out.sortedWith(MediaCollectorClosure())
                dtoCache[source] = sorted
                scanState[source] = ScanState.Dto
            }
        }
    }

    /**
     * Lists a single directory and submits one job per entry. Subdirectories recurse from inside
     * their job, and each one increments jobs before its parent job decrements. The counter
     * therefore reaches zero only after the whole tree has been processed.
     */
    private fun scanRecursive(config: Config, path: Id, executor: ExecutorService, jobs: AtomicInteger, out: MutableList<DTO>) {
        val result: Result<List<DTO>, DSErr> = DS.list(config.pool, path)
        // An unreadable directory is skipped silently and contributes no entries.
        if (!result.isOk()) {
            return
        }
        result.get()
            .forEach { dto ->
                Interrupt.check()
                jobs.incrementAndGet()

                executor.execute {
                    try {
                        when (dto.get(DTEntryType::class.java).getOrNull()) {
                            EntryType.Regular -> {
                                try {
                                    // The type is guessed from the file path only. A file is kept
                                    // if that type is in config.mimeTypes, which by default holds
                                    // JPEG, PNG and WebP.
                                    val type: MimeType =
                                        MimeType.guessGreedy(dto.get(DTLocalFile::class.java).get().absolutePath)
                                    if (config.mimeTypes.contains(type)) {
                                        // Many workers append to the same list, so additions are
                                        // serialised.
                                        synchronized(out) {
                                            out.add(dto)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    LoggerFactory.getLogger(MediaCollector::class.java)
                                        .error("Regular", e)
                                }
                            }

                            EntryType.Directory -> {
                                try {
                                    val id = dto.get(DTId::class.java).get()
                                    scanRecursive(config, id, executor, jobs, out)
                                } catch (e: Throwable) {
                                    LoggerFactory.getLogger(MediaCollector::class.java)
                                        .error("Directory", e)
                                }
                            }

                            else -> {

                            }
                        }
                    } finally {
                        jobs.decrementAndGet()
                        jobs.notifyAll()
                    }
                }
            }
    }

    /**
     * Builds a new DTO from the given one, adding pixel size, capture time, location and, if it
     * was obtained, image info. Returns null when no pixel size can be found, because an image
     * without dimensions cannot become a MediaItem. The shared imageInfo reference lets the three
     * helpers decode the file at most once.
     */
    fun updateDTO(dto: DTO): DTO? {
        val begin = MaicPerformance.updateDTOBegin()
        val imageInfo = AtomicReference<ImageInfo?>(null)

        val b = DTOBuilder.define(dto)
        val pixelSize = pixelSize(dto, imageInfo)?.let { b.put(DTPixelRotatedDimension::class.java, it) } ?: return null

        val takenAt = takenAt(dto, imageInfo)
        b.put(DTTakenAt::class.java, takenAt)

        val location = location(dto, imageInfo)
        b.put(DTLocation::class.java, location)

        imageInfo.get()?.let {
            b.put(DTImageInfo::class.java, DTImageInfo(it))
        }
        MaicPerformance.updateDTOEnd(begin, imageInfo.get() != null)
        return b.create()
    }

    /**
     * Prefers image info already stored on the DTO, and only otherwise decodes the local file
     * header. A DecodingException thrown here propagates to the worker in updateMetaData.
     */
    private fun updateImageInfo(dto: DTO, imageInfo: AtomicReference<ImageInfo?>) {
        if (imageInfo.get() != null) {
            return
        }
        var info = dto.get(DTImageInfo::class.java).getOrNull()
        info?.let { imageInfo.set(it) }

        if (imageInfo.get() != null) {
            return
        }
        dto.get(DTLocalFile::class.java).getOrNull()?.let {
            imageInfo.set(ImageDecoder.decodeInfo(it))
        }
    }

    private fun pixelSize(dto: DTO, imageInfo: AtomicReference<ImageInfo?>): DTPixelRotatedDimension? {
        // A stored dimension wins, and the file is not touched.
        dto.get(DTPixelRotatedDimension::class.java).getOrNull()?.let {
            return DTPixelRotatedDimension(it)
        }
        updateImageInfo(dto, imageInfo)
        return imageInfo.get()?.rotatedSize?.let {
            DTPixelRotatedDimension(DTPixelRotatedDimension.Dimension(width = it.width, height = it.height))
        }

    }

    private fun takenAt(dto: DTO, imageInfo: AtomicReference<ImageInfo?>): DTTakenAt {
        // A missing value reads as -1, so both a missing value and 0 fall through to EXIF.
        val dtTakenAt = dto.get(DTTakenAt::class.java).get(-1L)
        if (dtTakenAt > 0) {
            return dto.getAbstraction(DTTakenAt::class.java).get()
        }

        updateImageInfo(dto, imageInfo)
        // The fallback order is the EXIF original date, then the last-modified value, then 0.
        val takenAt = (imageInfo.get()?.exif?.dateTimeOriginal()) ?: (dto.get(DTLastMod::class.java).get(0L))
        return DTTakenAt(takenAt)
    }

    private fun location(dto: DTO, imageInfo: AtomicReference<ImageInfo?>): DTLocation? {
        val dtLocation = dto.get(DTLocation::class.java).getOrNull()
        // A stored location is reused only if both coordinates are non-zero and below 720. For
        // example, latitude 0.0 falls through to the EXIF GPS data, and when that is absent, null
        // is returned.
        if (dtLocation != null && dtLocation.latitude != 0.0 && dtLocation.longitude != 0.0 && dtLocation.latitude < 720.0 && dtLocation.longitude < 720.0) {
            return dto.getAbstraction(DTLocation::class.java).get()
        }

        updateImageInfo(dto, imageInfo)
        return imageInfo.get()?.exif?.gpsCoords()?.let {
            DTLocation(DTLocation.CLocation(it.lat, it.lng))
        }
    }

    /**
     * Returns immediately when the pool has no cache. Otherwise the DTO is written once
     * synchronously with false, and then once with true on the single cache thread. The re-check
     * inside the task keeps repeated calls from writing the second time more than once.
     */
    private fun updateDTOCache(config: Config, entry: CacheEntry) {
        val cache = config.pool.getCache().asNullable() ?: return
        if (entry.cached) {
            return
        }
        DataSourceCache.putDTO(cache, entry.dto, false)
        cacheExecutor.submit {
            synchronized(entry) {
                if (entry.cached) {
                    return@submit
                }
                DataSourceCache.putDTO(cache, entry.dto, true)
                entry.cached = true
            }
        }
    }

    /**
     * Returns null if MediaItem.from rejects the values, which collectMedia then drops. Taken-at
     * and pixel size are read with get, so both must already have been set by updateDTO.
     */
    private fun maic(config: Config, entry: CacheEntry): MaicMedia? {
        val dto = entry.dto
        var id =
            dto.get(DTId::class.java).get()
        if (!config.keepOriginalDataSourceId) {
            // Only the data source part of the id is replaced; the remaining parts of the id stay
            // as they are.
            id = id.setDataSourceId("MaicEvents")
        }
        val takenAt = dto.get(DTTakenAt::class.java).get()
        val pixelRotatedDimension = dto.get(DTPixelRotatedDimension::class.java).get()
        val location: DTLocation.ILocation? = dto.get(DTLocation::class.java).getOrNull()
        return MediaItem.from(
            id = "$id",
            timestamp = takenAt.toLong(),
            width = pixelRotatedDimension.width.toInt(),
            height = pixelRotatedDimension.height.toInt(),
            coordinate = location?.let { Coordinate(it.latitude, it.longitude) },
        )?.let {
            MaicMedia(it, id)
        }
    }
}
