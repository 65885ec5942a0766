/*
 * Draws an advent calendar project's preview onto a canvas. It combines the global data source
 * pool with the project's own pool and gives it the shared cache. It then builds a widget tree
 * from the document model's first element and renders it to a bitmap at the requested size. The
 * bitmap is drawn at the canvas origin with anti-aliasing and bitmap filtering. The three-argument
 * render passes a null progress callback to the four-argument one.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render

import android.content.Context

import com.brilaro.wdg.ICanvas

import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidBitmap

import std.datasource.DataSourcePool
import std.datasource.VFS

class PPE_AdventCalendar(
        val context: Context,
        private val project: CWProjectAdventCalendar) : IProductPreviewEngine {

    override fun render(iCanvas: ICanvas, width: Int, height: Int) {
        render(iCanvas, width, height, null)
    }

    override fun render(canvas: ICanvas, width: Int, height: Int, progress: ProgressCallback<Float>?) {
        // Both pools are merged so the image decoder built below can reach the global sources and
        // the project's own ones.
        val dsp = DataSourcePool.merge(SM.getDSP(), project.dsPool)
        dsp.setCache(VFS.getCache())

        val inputContext = ImageInputDecoder(dsp)
        // Plain preview mode, unlike the calendar engine's PreviewWithOverlay.
        val renderContext = RenderMode.Preview
        val docModel = project.model.get()
        // The cast throws ClassCastException if the model's first element is not a Group.
        val group = docModel.first() as Group

        // The bitmap is rendered at the caller's width and height, so drawing it at (0,0) with no
        // scaling covers exactly that area.
        val bmp = PreviewWidget.renderWidgetBitmapOrThrow(context, width, height,
                WidgetProject(inputContext, renderContext,
                        WidgetGroup(group)))

        val wdgBmp = AndroidBitmap.wrap(bmp)
        val paint = canvas.graphics.createPaint()
        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)
        canvas.drawBitmap(wdgBmp, 0f, 0f, paint)
    }

    override fun destroy() {

    }
}
