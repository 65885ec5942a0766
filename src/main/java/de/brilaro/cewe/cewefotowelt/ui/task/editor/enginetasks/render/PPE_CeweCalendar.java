/*
 * Produces the calendar's product preview. Each render call builds a new artwork drawer from the
 * CWMResources factory and has the render engine draw the cover group's cut plane into a bitmap of
 * the requested size. The bitmap is then drawn centred on the caller's canvas.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ProgressCallback;

/**
 * Renders the cut plane of a calendar's cover and centres it on the target canvas.
 */
public class PPE_CeweCalendar<PrjDocument extends ProjectDocument> extends PPE_Cewe {
    private final CWProject<PrjDocument> mProject;
    private final UIController mController;
    private final CalendarEditor mModelEditor;

    public PPE_CeweCalendar(UIController iController, PRE_Cewe ppEngine, CWProject<PrjDocument> project, CalendarEditor modelEditor) {
        mEngineRenderPreview = ppEngine;
        mProject = project;
        mController = iController;
        mModelEditor = modelEditor;
    }

    @Override
    public void render(ICanvas canvas, int width, int height, final ProgressCallback<Float> callback) {
        // A new drawer is made for each render, bound to the target canvas's graphics at
        // resolution factor 1.
        ArtworkDrawer artworkDrawer = new ArtworkDrawer(canvas.getGraphics(), mController.getCEWE().getModule(CWMResources.class).getFactory(), 1f);
        // Transparent clipping mode is set on the drawer before drawing.
        artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

        // Only the Cover group's CUT plane is drawn, at the requested width and height; progress
        // is reported through the callback.
        IBitmap previewBitmap = mEngineRenderPreview.drawGroupPreviewIntoBmp(width, height, GroupId.Cover, PlaneCategory.CUT, artworkDrawer, callback);
        // The bitmap is placed centred within width by height on the target canvas.
        UtilRender.renderCenteredImage(canvas, previewBitmap, width, height);
    }
}
