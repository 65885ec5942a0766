/*
 * Renders a plane of a project group into a preview bitmap whose longer side equals the given
 * bounding box. It first merges the data source pool from SM.getDSP() with the project's own pool
 * and attaches the VFS cache. It then scales the plane's native bounds to fit the box and passes a
 * preview-mode widget project to PreviewWidget, which rasterises it.
 */
package de.brilaro.cewe.applib.core.project.previews

import android.content.Context

import com.brilaro.wdg.IBitmap

import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.util.getPlaneBounds
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.project.CWProjectPPMPreviews
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.wdg.android.AndroidBitmap

import kotlin.math.roundToInt

import std.datasource.DataSourcePool
import std.datasource.VFS

class CWProjectPPMPreviewRenderer(val context: Context) : CWProjectPPMPreviews.PreviewRenderer {
    /**
     * Accepts every project, so this renderer never declines a request.
     */
    override fun <Type : ProjectDocument> supported(project: CWProjectPPM<Type>): Boolean {
        return true
    }

    @Throws(RenderError::class)
    override fun <Type : ProjectDocument> renderPreview(project: CWProjectPPM<Type>, group: Group, plane: PlaneType, boundingBox: Float):
            IBitmap {

        val dsPool = DataSourcePool.merge(SM.getDSP(), project.getDSPool())
        dsPool.setCache(VFS.getCache())

        val nativeBounds = getPlaneBounds(group, plane)

        // Used only in the portrait branch; the landscape branch divides height by width directly.
        val aspectRatio = nativeBounds.rectWidth() / nativeBounds.rectHeight()
        val width: Double
        val height: Double

        // Fits the longer side to boundingBox and keeps the aspect ratio. For example, native
        // bounds of 200x100 with a box of 50 give 50x25, while 100x200 gives 25x50. A square plane
        // takes this first branch.
        if (nativeBounds.rectWidth() >= nativeBounds.rectHeight()) {
            width = boundingBox.toDouble()
            height = nativeBounds.rectHeight() / nativeBounds.rectWidth() * width
        } else {
            height = boundingBox.toDouble()
            width = height * aspectRatio
        }

        val cwEnv = WidgetProject(ImageInputDecoder(dsPool), RenderMode.Preview, WidgetGroup(group, nativeBounds))

        // Rounds both sides to whole pixels. Any RenderError from the render call propagates to
        // the caller, as declared by @Throws.
        val bmp = PreviewWidget.renderWidgetBitmapOrThrow(context, width.roundToInt(), height.roundToInt(), cwEnv)
        return AndroidBitmap.wrap(bmp)
    }
}
