/*
 * Renders a case project's preview onto a canvas by building a merged data-source pool, rendering
 * the project's first model entry to a bitmap through the preview widget, and drawing that bitmap
 * at the origin. The shorter render overload passes a null progress callback, which the longer one
 * never reads.
 */
package de.brilaro.applib_mobilecase.ui.task.editor.enginetasks.render

import android.content.Context

import com.brilaro.wdg.ICanvas

import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidBitmap

import std.datasource.DataSourcePool
import std.datasource.VFS

class PPE_Cases(private val context: Context, private val project: CWProjectCase) :
	IProductPreviewEngine {
	override fun render(iCanvas: ICanvas, width: Int, height: Int) {
		render(iCanvas, width, height, null)
	}

	override fun render(canvas: ICanvas, width: Int, height: Int, callback: ProgressCallback<Float>?) {

		// Merging the shared pool with the project's own pool lets the image decoder resolve
		// sources from either, with the VFS cache attached before decoding.
		val pool = DataSourcePool.merge(SM.getDSP(), project.dsPool).apply {
			setCache(VFS.getCache())
		}

		// Only the first model entry is rendered, and an empty model makes first() throw
		// NoSuchElementException.
		val bmp =
			PreviewWidget.renderWidgetBitmapOrThrow(
				context,
				width,
				height,
				WidgetProject(ImageInputDecoder(pool), RenderMode.Preview, WidgetGroup(project.model.get().first()))
			).let {
				AndroidBitmap.wrap(it)
			}


		val gpu = canvas.graphics.createPaint()

		gpu.setAntiAlias(true)
		gpu.setFilterBitmap(true)
		canvas.drawBitmap(
			bmp,
			0f, 0f,
			gpu
		)
	}

	override fun destroy() {

	}
}
