/*
 * Renders a preview of an event box project onto a canvas. It merges the global data-source pool
 * with the project's own pool and uses it to build a widget project from the first group of the
 * model. It then renders that to a bitmap of the requested size and draws the bitmap at the canvas
 * origin. The overload without a callback delegates with null.
 */
package de.brilaro.applib.eventbox.editor.enginetask.render

import android.content.Context
import com.brilaro.wdg.ICanvas
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.event_box.CWProjectEventBox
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

class PPE_EventBox(
    private val context: Context,
    private val project: CWProjectEventBox
) : IProductPreviewEngine {

    override fun render(iCanvas: ICanvas, width: Int, height: Int) {
        render(iCanvas, width, height, null)
    }

    override fun render(
        canvas: ICanvas, width: Int, height: Int, callback: ProgressCallback<Float>?
    ) {
        // The merged pool, with the VFS cache attached, feeds the image decoder that resolves the
        // widget's images.
        val dsp = DataSourcePool.merge(SM.getDSP(), project.dsPool).apply {
            setCache(VFS.getCache())
        }

        // Only the first model entry is rendered; first() throws on an empty model, and the cast
        // requires a Group.
        val widget = PreviewWidget.renderWidgetBitmapOrThrow(
            context, width, height,
            WidgetProject(
                ImageInputDecoder(dsp),
                RenderMode.PreviewWithOverlay,
                project.model.get().first().let { group ->
                    WidgetGroup(
                        group as Group
                    )
                })
        )

        val bmp = AndroidBitmap.wrap(widget)

        val paint = canvas.graphics.createPaint().apply {
            setAntiAlias(true)
            setFilterBitmap(true)
        }
        // The bitmap already has the requested size, so it is drawn unscaled at the origin.
        canvas.drawBitmap(bmp, 0f, 0f, paint)
    }

    override fun destroy() {
        // nothing to do
    }
}
