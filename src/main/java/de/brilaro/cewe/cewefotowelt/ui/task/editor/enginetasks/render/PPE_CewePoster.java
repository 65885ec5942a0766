/*
 * Renders a poster product preview onto the caller's canvas. The constructor stores the
 * controller, project, editor and preview engine, putting the engine in the inherited engine
 * field. Each render call has that engine draw the Cover group into an off-screen bitmap, copies
 * that bitmap onto a fresh product bitmap of the same size, and then draws the product bitmap at
 * the canvas origin. Bitmaps and canvases come from the engine graphics, while paints come from
 * the target canvas's graphics.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ProgressCallback;

public class PPE_CewePoster<PrjDocument extends ProjectDocument> extends PPE_Cewe{
    private final CWProject<PrjDocument> mProject;
    private final UIController mController;
    private final PosterEditor mModelEditor;

    /**
     * Fetched once in the constructor, and used for every bitmap and canvas that render creates.
     */
    private IGraphics mGraphics;
    /**
     * Replaced by a new width-by-height bitmap on every render call, so it holds only the latest
     * preview.
     */
    private IBitmap mProductPreview;
    private IPaint mPreviewTextPaint;

    int drawnGroupNr = 2;


    public PPE_CewePoster(UIController iController, PRE_Cewe ppEngine, CWProject<PrjDocument> project, PosterEditor modelEditor){
        mGraphics = iController.getGraphicsForEngines();
        mEngineRenderPreview = ppEngine;
        mProject = project;
        mController = iController;
        mModelEditor  = modelEditor;

    }

    @Override
    public void render(ICanvas canvas, int width, int height, final ProgressCallback<Float> callback) {

        // Built anew on each call with the resource factory and factor 0.4, then handed to the
        // preview engine below.
        ArtworkDrawer artworkDrawer = new ArtworkDrawer(mController.getGraphicsForEngines(),mController.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f);
        artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

        mProductPreview = mGraphics.createBitmap(width, height);
        // Cleared to color 0 so that pixels the cover does not reach keep that value in the final
        // draw.
        mProductPreview.eraseColor(0);
        ICanvas productCanvas = mGraphics.createCanvas(mProductPreview);

        IPaint paintProduct = canvas.getGraphics().createPaint();
        paintProduct.setAntiAlias(true);
        paintProduct.setFilterBitmap(true);

        //-----Cover
        IBitmap pageBackPrv = mGraphics.createBitmap(width, height);
        ICanvas temp7 = mGraphics.createCanvas(pageBackPrv);
        mEngineRenderPreview.drawGroupPreview(temp7, GroupId.Cover, width, height,artworkDrawer,callback);
        productCanvas.save();
        // No transform is set between save and restore, so the cover lands at the origin at full
        // size.
        productCanvas.drawBitmap(pageBackPrv, 0, 0, paintProduct);
        productCanvas.restore();

        /*----------------
            draw the rendered product onto the given canvas
         */
        IPaint paintProductUnfolded = canvas.getGraphics().createPaint();
        paintProductUnfolded.setAntiAlias(true);
        paintProductUnfolded.setFilterBitmap(true);
        canvas.drawBitmap(mProductPreview, 0, 0, paintProductUnfolded);

    }

}
