@file:JvmName("CWProjectPPMPreviewsLocks")

package de.brilaro.cewe.project

import com.brilaro.wdg.IBitmap
import com.brilaro.wdg.IGraphics
import com.brilaro.wdg.Scale
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.skia.SkiaGraphics

import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.DataSource
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

/**
 * Runs the block holding one permit of the semaphore.
 */
private inline fun <T> Semaphore.withLock(block: () -> T): T {
    acquire()
    try {
        return block()
    } finally {
        release()
    }
}

class CWProjectPPMPreviews {

    /**
     * Renderer for different or even all kinds of images from the components to compose a CWProjectPPMPreview. Use [registerRenderer] to
     * register an implementation.
     */
    interface PreviewRenderer {
        fun <Type : ProjectDocument> supported(project: CWProjectPPM<Type>): Boolean

        @Throws(RenderError::class)
        fun <Type : ProjectDocument> renderPreview(
                project: CWProjectPPM<Type>,
                group: Group,
                plane: PlaneType,
                boundingBox: Float
        ): IBitmap
    }

    companion object {
        /**
         * Here you can register a renderer.
         */
        private val rendererList = mutableListOf<PreviewRenderer>()

        private val PREVIEW_BOUNDS = 1_000f

        @JvmStatic
        fun registerRenderer(renderer: PreviewRenderer) {
            // Guarded by the list itself; duplicates are skipped so a renderer registered twice is
            // asked only once.
            synchronized(rendererList) {
                if (!rendererList.contains(renderer)) {
                    rendererList.add(renderer)
                }
            }
        }

        /**
         * Keys are composed as follows:
         * ProjectId + PPMProjectPreviewRequest.previewkey() mapping to a semaphore
         */
        private val renderLocks = ConcurrentHashMap<String, Semaphore>()
        /**
         * Each project has a read/write mechanism, to protect against semantics inside rendering:
         * Preview creation and invalidation of a single preview use the read lock
         * Invalidation of all previews uses the write lock
         */
        private val projectLocks = ConcurrentHashMap<String, ReadWriteLock>()

        private fun <Type : ProjectDocument> getProjectLock(project: CWProjectPPM<Type>) = projectLocks.getOrPut(project.id) {
            // Fair mode hands the lock out in arrival order, so a waiting writer is not starved by
            // a stream of readers.
            ReentrantReadWriteLock(true)
        }

        /**
         * Keys concatenate project id and preview key without a separator, and entries are never
         * removed, so one semaphore per combination stays for the process lifetime.
         */
        private fun <Type : ProjectDocument> getRenderLock(project: CWProjectPPM<Type>, previewRequest: PreviewRequest) = renderLocks.getOrPut(
                project.id + previewRequest.previewkey()
        ) { Semaphore(1) }

        /**
         * Previews live inside an internal sub folder ("CWProjectPPMPreviews").
         * The filename structure is as follows:
         * PPMProjectPreviewRequest.previewkey() + "|" + hash(GroupContent)
         * So if the content changes, the filename changes and hence the preview is outdated
         */
        private fun getPreviewDir(ds: DataSource) = Id.create(ds.id, "CWProjectPPMPreviews")

        // <editor-fold defaultstate="collapsed" desc="Public API">
        /**
         * Render a preview.
         * Takes project lock in read mode.
         * Let the render mechanism wait for the same project+request.
         */
        @JvmStatic
        fun <Type : ProjectDocument> getOrRenderPreview(project: CWProjectPPM<Type>, previewRequest: PreviewRequest): IBitmap {
            // Held in read mode so several previews of one project render together, while
            // invalidateAllPreviews waits for all of them to finish.
            return getProjectLock(project).readLock().withLock {
                val lock = getRenderLock(project, previewRequest)
                // The per-request semaphore serializes renders of the same project and key, so a
                // second caller waits instead of rendering the same preview in parallel.
                lock.withLock {
                    loadPreview(project, previewRequest) ?: renderPreview(project, previewRequest)
                }
            }
        }


        /**
         * Remove specific / one PPMProjectPreview
         */
        @JvmStatic
        fun <Type : ProjectDocument> invalidatePreview(project: CWProjectPPM<Type>, previewRequest: PreviewRequest) {
            val rlock = getProjectLock(project).readLock()
            rlock.withLock {
                val semaphoreLock = getRenderLock(project, previewRequest)
                // Taking the same semaphore as rendering keeps a delete from interleaving with a
                // render of the same key.
                semaphoreLock.withLock {
                    DS.list(project.data, getPreviewDir(project.data))
                            .get()
                            .filter { isPreviewDTO(it, previewRequest) }
                            .forEach { DS.delete(project.data, it[DTId::class.java].get()).assertOk() }
                }
            }
        }


        /**
         * Remove all PPMProjectPreview available
         */
        @JvmStatic
        fun <Type : ProjectDocument> invalidateAllPreviews(project: CWProjectPPM<Type>) {
            // The write lock excludes every render and single invalidation of this project while
            // the whole folder is cleared.
            getProjectLock(project).writeLock().withLock {
                DS.list(project.data, getPreviewDir(project.data)).get().forEach {
                    DS.delete(project.data, it[DTId::class.java].get()).assertOk()
                }
            }
        }

        // </editor-fold>

        /**
         * Simply get the group or scream exception -> simplify propagation of errors
         */
        private fun <Type : ProjectDocument> getGroup(project: CWProjectPPM<Type>, previewRequest: PreviewRequest): Group =
                project.model.asNullable()?.getGroup(previewRequest.groupId)
                        ?: throw DSErr(DSErr.DSErrType.ResourceNotFound).asException()

        /**
         * The hash is simply generated by using the hashCode of the Group
         */
        private fun <Type : ProjectDocument> getGroupHash(project: CWProjectPPM<Type>, previewRequest: PreviewRequest): String {
            // Relies on Group.hashCode reflecting its content; equal hashes for different content
            // would keep an outdated preview.
            return getGroup(project, previewRequest).hashCode().toString()
        }

        private fun isPreviewDTO(dto: DTO, previewRequest: PreviewRequest): Boolean {
            // The "|" separator keeps a key from matching a longer key that shares its prefix,
            // e.g. key "ab" does not match "abc|…".
            return dto.get(DTId::class.java).get().lastSegment.startsWith(previewRequest.previewkey() + "|")
        }

        private fun isCurrent(dto: DTO, hash: String): Boolean {
            return dto.get(DTId::class.java).get().lastSegment.endsWith("|" + hash)
        }

        /**
         * Get the preview if it exists.
         * Previews of this style with a different group hash are outdated and get deleted.
         */
        private fun <Type : ProjectDocument> loadPreview(project: CWProjectPPM<Type>, previewRequest: PreviewRequest): IBitmap? {
            val result = DS.list(project.data, getPreviewDir(project.data))
            // A listing error is treated like a missing preview rather than thrown.
            if (result.hasErr()) {
                return null
            }
            val groupHash = getGroupHash(project, previewRequest)
            val dtos = result.get()

            val availablePreviews = dtos
                    .filter { isPreviewDTO(it, previewRequest) }

            val validPreviews = availablePreviews
                    .filter { isCurrent(it, groupHash) || DS.delete(project.data, it.get(DTId::class.java).get()).run { false } }

            if (validPreviews.isEmpty()) {
                return null
            }

            // If several current files exist, only the first one listed is decoded.
            val dto = validPreviews.first()
            val bitmap = UtilBitmap.decodeBitmap(SkiaGraphics.getInstance(), project.data, dto[DTId::class.java].get(), Scale.none())
            if (bitmap.hasErr()) {
                return null
            }
            return bitmap.get()
        }

        /**
         * Render the preview
         * @throw Err exception if the group was not found
         * @throw NoSuchElementException if no renderer was registered for that project
         */
        private fun <Type : ProjectDocument> renderPreview(
                project: CWProjectPPM<Type>,
                previewRequest: PreviewRequest
        ): IBitmap {
            val group = getGroup(project, previewRequest)
            // This hash matches the one loadPreview compares against, so any change to the group
            // yields a new name and makes older files outdated.
            val groupHash = group.hashCode().toString()
            // The rendered preview is stored under this id, where loadPreview finds it next time.
            val previewId = Id.createChild(getPreviewDir(project.data), previewRequest.previewkey() + "|" + groupHash)
            // first throws NoSuchElementException when no registered renderer supports the
            // project; renderers are tried in registration order.
            return rendererList
                    .first { it.supported(project) }
                    .renderPreview(project, group, previewRequest.planeType, previewRequest.boundingBox)
                    .also { UtilBitmap.encodeBitmap(it, project.data, previewId.toPath(), IGraphics.IImageFormat.PNG, 100) }
        }
    }


    /**
     * Models the request for a preview
     */
    data class PreviewRequest @JvmOverloads constructor(val groupId: GroupId, val planeType: PlaneType, val boundingBox: Float = PREVIEW_BOUNDS) {
        /**
         * Uses the default bounding box of 1000.
         */
        constructor(previewElement: PreviewElement) : this(previewElement.group, previewElement.plane)

        /**
         * Group and plane names and the bounding box are joined without a separator and used as a
         * file name, so a stored preview is loaded only for a request of its own size.
         */
        fun previewkey(): String {
            //group is a filename and prevent tree structures
            return groupId.name + planeType.name + boundingBox
        }
    }

    /**
     * Provides the preview requests of a product, one per group and plane
     */
    interface ProductPreviewContent {
        data class Preview(
                val groupId: GroupId,
                var planeType: PlaneType
        )

        fun getPreviewRequests(): List<Preview>
    }
}
