/*
 * Renders the preview of the project check's current page with the Grendel widget renderer. It
 * resolves a group and plane type from the state and builds the rendering inside
 * WaitingDialog.forRunnable. There a project widget for that group is drawn into a bitmap of the
 * requested size. The bitmap is then handed to the preview image view on the main thread.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet

import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.ProjectCheckState
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.util.getPlaneBounds
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

import std.datasource.DataSourcePool
import std.datasource.VFS

class ViewProjectCheckWithGrendelRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsViewProjectCheck(context, attrs, defStyleAttr) {

    override fun showPreview(state: ProjectCheckState, width: Int, height: Int) {
        // The cast fails unless the project model is a ProjectDocument.
        val document = state.project.model.get() as ProjectDocument
        // Falls back to the document's first group when there is no current page, no group id, or
        // the lookup yields null. With no groups at all, nothing is rendered.
        val group = state.currentPage?.groupId?.let { document.getGroup(it) } ?: document.groups.firstOrNull() ?: return
        // Without a current page or plane, the page is drawn as PlaneType.SinglePageCut.
        val type = state.currentPage?.plane?.id ?: PlaneType.SinglePageCut
        WaitingDialog.forRunnable(context, false, null) {
            val projectWidget = WidgetProject(
                imageInputDecoder = ImageInputDecoder(
                    pool = DataSourcePool.merge(SM.getDSP(), state.project.dsPool).apply { setCache(VFS.getCache()) },
                    isPreview = true
                ),
                mode = RenderMode.Preview,
                widget = getPlaneBounds(group, type).let { WidgetGroup(group, it, it) }
            )
            val bmp = PreviewWidget.renderWidget(context, width, height, projectWidget).bitmap
            // The image view is only touched from the main thread.
            viewThreads.main {
                viewPreview.setImageBitmap(bmp)
            }
        }
    }
}
