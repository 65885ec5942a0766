/*
 * Builds an LRU render executor that produces bitmap previews of single photobook pages. RenderKey
 * identifies a page side by its content hash, and BindingPhotobook supplies the executor's
 * callbacks. compute renders a page cut from the document, while exists, read, write and remove
 * keep the bitmaps in a BitmapStorage under the key's uri, and valueSize reports their byte size
 * to the cache. The temporary data source behind that storage is deleted when the executor's last
 * worker thread exits, and updateDocument must be called before later renders will use a new
 * document.
 */
package de.brilaro.cewe.applib_book.overview.components.book

import android.content.Context

import de.brilaro.cewe.applib.core.utils.renderExecutor.BitmapStorage
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.applib.core.utils.renderExecutor.TempDataSource
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.util.getPlaneBounds
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.core.math.UtilMath
import de.brilaro.lru_executor.LRUExecutor

import kotlin.math.roundToInt

import std.datasource.DataSource
import std.datasource.DataSourcePool

object RenderExecutorPhotobook {
    fun create(
        context: Context,
        dsp: DataSourcePool,
        doc: ProjectDocumentBook,
        minImageSizeXY: IntArray = intArrayOf(500, 500)
    ): LRURenderExecutor<RenderKey, PreviewWidget.RenderResult> {
        val dataSource = TempDataSource(context)
        val re =
            LRURenderExecutor.create<RenderKey, PreviewWidget.RenderResult>(context, BindingPhotobook(context, dataSource, dsp, doc, minImageSizeXY))
        // The temporary storage lives only as long as the executor's worker threads; the last
        // thread to exit deletes it.
        re.setOnLastWorkerThreadExit { dataSource.delete() }
        return re
    }

    class RenderKey constructor(
        groupId: GroupId,
        // rightSide refers to the right or left side within a spread
        val rightSide: Boolean,
        val contentHash: Int
    ) {
        val groupId = groupId

        /**
         * Name under which BitmapStorage keeps the bitmap, built only from the side and the
         * content hash, the same two fields that equals and hashCode compare.
         */
        val uri = "RK:$rightSide:${contentHash}"

        // simply the page number where the book starts with 0
        val pageNumber = (groupId.logicalPageNumber - 1) * 2 + if (rightSide) 1 else 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as RenderKey

            if (rightSide != other.rightSide) return false
            if (contentHash != other.contentHash) return false

            return true
        }

        override fun hashCode(): Int {
            var result = rightSide.hashCode()
            result = 31 * result + contentHash
            return result
        }
    }

    class BindingPhotobook constructor(
        val context: Context,
        storage: DataSource,
        val dsp: DataSourcePool,
        doc: ProjectDocumentBook,
        val minImageSizeXY: IntArray
    ) : LRUExecutor.Bindings<RenderKey, PreviewWidget.RenderResult> {

        private val bitmapStorage = BitmapStorage(storage)
        var doc: ProjectDocumentBook

        init {
            this.doc = doc
        }

        /**
         * You must call this in order to move changes from the observed document into the renderer
         */
        fun updateDocument(document: ProjectDocumentBook) {
            doc = document
        }

        override fun compute(key: RenderKey): PreviewWidget.RenderResult {
            // Renders from a copy made by ProjectDocumentBook.createCopy rather than from the doc
            // field that updateDocument replaces.
            val doc = ProjectDocumentBook.createCopy(doc)

            val g = doc.getGroup(key.groupId)
            // Picks the right or left page cut of the group's plane; the output size is that plane
            // scaled by the fitOutside factor against minImageSizeXY, with each side rounded to
            // whole pixels.
            val planeBounds = getPlaneBounds(g, if (key.rightSide) PlaneType.RightPageCut else PlaneType.LeftPageCut)

            val scale =
                UtilMath.fitOutside(
                    planeBounds.rectWidth(),
                    planeBounds.rectHeight(),
                    minImageSizeXY[1].toDouble(),
                    minImageSizeXY[0].toDouble()
                )

            val imgSizeX = (planeBounds.rectWidth() * scale).roundToInt()
            val imgSizeY = (planeBounds.rectHeight() * scale).roundToInt()

            return PreviewWidget.renderWidget(
                context,
                imgSizeX,
                imgSizeY,
                WidgetProject(ImageInputDecoder(dsp, false), RenderMode.Preview, WidgetGroup(g, planeBounds))
            )

        }

        override fun exists(key: RenderKey): Boolean {
            return bitmapStorage.exists(key.uri)
        }

        override fun read(key: RenderKey): PreviewWidget.RenderResult {
            // Only the bitmap is stored, so a result read back has null in its second field.
            return PreviewWidget.RenderResult(bitmapStorage.read(key.uri), null)
        }

        override fun write(key: RenderKey, obj: PreviewWidget.RenderResult) {
            bitmapStorage.write(key.uri, obj.bitmap)
        }

        override fun remove(key: RenderKey) {
            bitmapStorage.remove(key.uri)
        }

        override fun valueSize(obj: PreviewWidget.RenderResult): Long {
            // Reports the bitmap's allocated bytes as the entry size that the LRU executor weighs.
            return obj.bitmap.allocationByteCount.toLong()
        }
    }
}
