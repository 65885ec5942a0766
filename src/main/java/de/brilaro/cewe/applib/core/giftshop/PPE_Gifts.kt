/*
 * Draws a preview of a gift project: each render call has the preview widget render the project's
 * first single page to a bitmap at the requested width and height, then paints that bitmap onto
 * the given canvas at its top-left corner.
 */
package de.brilaro.cewe.applib.core.giftshop

import android.content.Context
import com.brilaro.wdg.ICanvas
import com.brilaro.wdg.IPaint
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidBitmap
import std.datasource.DataSourcePool
import std.datasource.VFS

class PPE_Gifts(val context: Context, private val project: CWProjectGift) : IProductPreviewEngine {

    override fun render(iCanvas: ICanvas, width: Int, height: Int) {
        // The two-argument overload passes no progress callback, so both entry points share one
        // rendering path.
        render(iCanvas, width, height, null)
    }

    override fun render(
        canvas: ICanvas,
        width: Int,
        height: Int,
        progress: ProgressCallback<Float>?
    ) {
        val dsp = DataSourcePool.merge(SM.getDSP(), project.dsPool)
        dsp.setCache(VFS.getCache())

        // The bitmap is rendered at the requested size and wrapped so that it can be drawn through
        // the ICanvas abstraction.
        val bmp = AndroidBitmap.wrap(PreviewWidget.renderWidgetBitmapOrThrow(
            context,
            width,
            height,
            project.getWidgetProject(GroupId.getSinglePage(0))
        ))
        // Anti-aliasing and bitmap filtering are enabled to smooth the drawn preview.
        val paint: IPaint = canvas.graphics.createPaint()
        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)
        canvas.drawBitmap(bmp, 0f, 0f, paint)
    }

    override fun destroy() {
    }


}
