/*
 * Renders a preview of one postcard template's image side without keeping it in the workspace. The
 * template is fetched and imported as a scratch project, the image-side group is rendered through
 * a data-source pool that joins the global sources with the project's own data, and the project is
 * removed in a finally block. Lookup, import and render failures become RenderException; an
 * interrupt during rendering becomes InterruptedException.
 */
package de.brilaro.cewe.applib.postcard.ui.task.style;

import android.content.Context;
import android.graphics.Bitmap;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.utils.CachedRenderable;
import de.brilaro.cewe.grendelppm.PreviewWidget;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.projectmanager.Project;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;

/**
 * Draws the image side of one postcard template: the template is imported into the workspace as
 * a scratch project, rendered as a preview and removed again.
 */
public class TemplateDrawer {

    private final Context mContext;
    private final String  mTemplate;

    public TemplateDrawer(Context context, String template) {
        mContext = context;
        mTemplate = template;
    }

    /**
     * Renders the template into a bitmap of the given size; a template that can't be read or
     * rendered gives a RenderException. Must not run on the main thread.
     */
    public Bitmap draw(int width, int height) throws InterruptedException, CachedRenderable.RenderException {
        // The workspace the scratch project is imported into and later removed from.
        CWWorkspace workspace = AbsApplicationCewe.getWorkspace(mContext);
        Result<Project, DSErr> template = AbsApplicationCewe.getCeweResources(mContext).getTemplateProvider().getTemplate(mTemplate);
        // A template that can't be fetched fails before anything is imported.
        if (template.hasErr()) {
            throw new CachedRenderable.RenderException("template " + mTemplate, template.getErr().asException());
        }
        Result<? extends CWProject<?>, DSErr> imported = workspace.importProject(template.get());
        // An import failure also throws before the try, so there is no project to remove.
        if (imported.hasErr()) {
            throw new CachedRenderable.RenderException("template " + mTemplate, imported.getErr().asException());
        }
        CWProject<?> project = imported.get();
        try {
            ProjectDocument document = (ProjectDocument) project.getModel().get();
            // Merged pool, so image references resolve both through the source manager and from
            // the imported project's own data.
            DataSourcePool pool = DataSourcePool.merge(SourceManager.getDSP(), DataSourcePool.create(project.getData()));
            return PreviewWidget.renderWidgetBitmapOrThrow(mContext, width, height,
                    new WidgetProject(new ImageInputDecoder(pool, false), RenderMode.getPreview(),
                            new WidgetGroup(document.getGroup(GroupId.ImageSide))));
        } catch (Exception e) {
            // An interrupt in any cause becomes InterruptedException, which the preview tile
            // ignores, while other errors become RenderException and get logged.
            if (Interrupt.traceContainsInterrupt(e)) {
                throw new InterruptedException();
            }
            throw new CachedRenderable.RenderException("template " + mTemplate, e);
        } finally {
            // Runs on success and on failure alike, so every imported scratch project leaves the
            // workspace.
            workspace.remove(project.getId());
        }
    }
}
