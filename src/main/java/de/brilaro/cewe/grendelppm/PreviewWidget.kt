/*
 * Builds a widget into a viewport tree inside an off-screen widget context of the given width and
 * height, renders it, and captures a screenshot bitmap together with any render error the context
 * reports. The companion helpers create a short-lived instance, render once and close it. A kept
 * instance can render repeatedly, with resetRenderError clearing the context's error between
 * renders and close detaching the context.
 */
package de.brilaro.cewe.grendelppm

import android.content.Context
import android.graphics.Bitmap

import de.brilaro.cewe.grendelppm.context.BuildContextWidgetTree
import de.brilaro.cewe.grendelppm.context.bindings.cache.RenderError
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.cewe.grendelppm.widget.tree.WidgetTreeViewPort

import java.io.Closeable

/**
 * Renders a widget within a virtual window to generate previews.
 */
class PreviewWidget(context: Context, val width: Int, val height: Int) : Closeable {
    private val widgetContext = BuildContextWidgetTree(context, null, width, height)

    data class RenderResult(val bitmap: Bitmap, val renderError: RenderError?)

    companion object {
        @JvmStatic
        fun renderWidget(context: Context, width: Int, height: Int, widget: WidgetWithBounds): RenderResult {
            // use closes the instance, and so detaches its context, even when rendering throws.
            PreviewWidget(context, width, height).use {
                return it.renderWidget(widget)
            }
        }

        @JvmStatic
        @Throws(RenderError::class)
        fun renderWidgetBitmapOrThrow(context: Context, width: Int, height: Int, widget: WidgetWithBounds): Bitmap {
            val (bitmap, renderError) = renderWidget(context, width, height, widget)
            // The screenshot is taken even when an error occurred; this variant discards that
            // bitmap and throws the error instead.
            if (renderError != null) {
                throw renderError
            }

            return bitmap
        }
    }

    fun renderWidget(widget: WidgetWithBounds): RenderResult {
        val widgetTreeViewPort = WidgetTreeViewPort(widget)
        widgetTreeViewPort.build(widgetContext)
        widgetContext.render(widgetTreeViewPort)
        return RenderResult(widgetContext.createScreenshot(), renderError)
    }

    fun resetRenderError() {
        widgetContext.resetRenderError()
    }

    val renderError: RenderError?
        get() = widgetContext.getRenderError()

    override fun close() {
        widgetContext.detach()
    }
}
