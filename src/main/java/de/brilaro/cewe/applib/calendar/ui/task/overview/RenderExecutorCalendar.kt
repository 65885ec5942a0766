/*
 * Builds an LRU-cached render executor that turns each group of a calendar document into a preview
 * bitmap. `create` wires a temporary data source, a `BindingCalendar` and an `LRURenderExecutor`
 * together, and has the temporary storage deleted when the last worker thread exits. Keys are
 * `RenderKey` instances whose `toString()` becomes the storage name. `compute` draws a result,
 * `write`, `read`, `exists` and `remove` keep results as bitmaps in that storage, and `valueSize`
 * reports each bitmap's allocation size for the cache.
 */
package de.brilaro.cewe.applib.calendar.ui.task.overview

import android.content.Context
import de.brilaro.cewe.applib.core.utils.renderExecutor.BitmapStorage
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.applib.core.utils.renderExecutor.TempDataSource
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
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

object RenderExecutorCalendar {
    fun create(
        context: Context,
        dsp: DataSourcePool,
        doc: ProjectDocumentCalendar,
        minWidth: Int = 500,
        minHeight: Int = 500
    ): LRURenderExecutor<RenderKey, PreviewWidget.RenderResult> {
        val tempDS = TempDataSource(context)
        val binding =
            BindingCalendar(context, tempDS, dsp, doc, minWidth, minHeight)
        val executor = LRURenderExecutor.create(context, binding)
        // The temporary data source belongs to this executor alone, so it is deleted once no
        // worker thread can read or write it any more.
        executor.setOnLastWorkerThreadExit(tempDS::delete)
        return executor
    }

    /**
     * Because this is a data class, `toString()` depends only on `groupId`, so equal keys map to
     * the same stored bitmap name.
     */
    data class RenderKey(val groupId: GroupId)

    private class BindingCalendar(
        val context: Context,
        storage: DataSource,
        val dsp: DataSourcePool,
        val doc: ProjectDocumentCalendar,
        val minWidth: Int = 500,
        val minHeight: Int = 500
    ) : LRUExecutor.Bindings<RenderKey, PreviewWidget.RenderResult> {
        private val bitmapStorage = BitmapStorage(storage)
        /**
         * Works on a fresh copy of the document rather than the shared `doc`, so every call reads
         * its own object.
         */
        override fun compute(key: RenderKey): PreviewWidget.RenderResult {
            val docCopy = ProjectDocumentCalendar.createCopy(doc)
            val group = docCopy.getGroup(key.groupId)
            val bounds = group.getPlaneBounds(PlaneType.SinglePageCut)
            val fitWidth = bounds.rectWidth()
            val fitHeight = bounds.rectHeight()

            // The same factor scales both sides, so the aspect ratio of the single-page-cut bounds
            // is kept. For example, bounds of 300×200 with a scale of 2 give a 600×400 bitmap.
            val scale = UtilMath.fitOutside(fitWidth, fitHeight, minWidth.toDouble(), minHeight.toDouble())
            val w = (fitWidth * scale).roundToInt()
            val h = (fitHeight * scale).roundToInt()

            val result = PreviewWidget.renderWidget(
                context, w, h,
                WidgetProject(
                    ImageInputDecoder(dsp),
                    RenderMode.Preview,
                    WidgetGroup(group, bounds)
                )
            )
            return result
        }

        override fun exists(key: RenderKey): Boolean {
            return bitmapStorage.exists(key.toString())
        }

        /**
         * Only the bitmap is stored, so a result read back from storage is rebuilt with `null` as
         * its second field.
         */
        override fun read(key: RenderKey): PreviewWidget.RenderResult {
            val bmp = bitmapStorage.read(key.toString())
            return PreviewWidget.RenderResult(bmp, null)
        }

        override fun write(key: RenderKey, obj: PreviewWidget.RenderResult) {
            bitmapStorage.write(key.toString(), obj.bitmap)
        }

        override fun remove(key: RenderKey) {
            bitmapStorage.remove(key.toString())
        }

        /**
         * The cache size counts the bytes allocated for the bitmap, not the bitmap's pixel
         * dimensions.
         */
        override fun valueSize(obj: PreviewWidget.RenderResult): Long {
            return obj.bitmap.getAllocationByteCount().toLong()
        }
    }
}
