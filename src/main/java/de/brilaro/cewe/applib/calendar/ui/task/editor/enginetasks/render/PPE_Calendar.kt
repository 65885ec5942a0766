/*
 * Draws the cover of a calendar project onto a canvas. It follows the same path as the advent
 * calendar engine: merged data source pool, then image decoder, then widget tree, then bitmap,
 * then canvas. It uses the overlay preview mode and picks the cover group by its id instead of the
 * model's first element. Inner pages are never rendered here.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render

import android.content.Context

import com.brilaro.wdg.ICanvas

import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.calendar.CWProjectCalendar
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidBitmap

import std.datasource.DataSourcePool
import std.datasource.VFS

class PPE_Calendar(
        val context: Context,
        private val project: CWProjectCalendar) : IProductPreviewEngine {

    override fun render(canvas: ICanvas, width: Int, height: Int) {
        render(canvas, width, height, null)
    }

    override fun render(canvas: ICanvas, width: Int, height: Int, progressCallback: ProgressCallback<Float>?) {
        val dsp = DataSourcePool.merge(SM.getDSP(), project.dsPool)
        // The cache is set on the merged pool before the decoder is built from that pool.
        dsp.setCache(VFS.getCache())

        val inputContext = ImageInputDecoder(dsp)
        // PreviewWithOverlay, unlike the plain Preview of the advent calendar engine.
        val renderContext = RenderMode.PreviewWithOverlay

        // The cast throws ClassCastException if the project's model is not a
        // ProjectDocumentCalendar. Only the cover group is rendered, whatever the document's other
        // groups hold.
        val group = (project.model.get() as ProjectDocumentCalendar).getGroup(GroupId.Cover)

        val bmp = PreviewWidget.renderWidgetBitmapOrThrow(context, width, height,
                WidgetProject(inputContext, renderContext,
                        WidgetGroup(group)))

        // The Android bitmap is wrapped so the ICanvas abstraction can draw it.
        val wdgBmp = AndroidBitmap.wrap(bmp)

        val paint = canvas.graphics.createPaint()
        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)

        canvas.drawBitmap(wdgBmp, 0f, 0f, paint)
    }

    override fun destroy() {

    }
}
