/*
 * Renders a print-creative product preview by laying one or two page bitmaps onto a product bitmap
 * and then drawing that bitmap onto the caller's canvas at the origin. The editor's group count
 * picks the layout. With more than one group, Page1 is drawn first, tilted one way and shifted
 * right, and Page0 is drawn over it, tilted the other way and shifted left. With one group, only
 * Page0 is drawn, shrunk about the centre. The preview engine first renders each page into its own
 * off-screen bitmap.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Rect;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.printcreative.PrintCreativeEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ProgressCallback;

public class PPE_CewePrintCreative<PrjDocument extends ProjectDocument> extends PPE_Cewe{
    private final CWProject<PrjDocument> mProject;
    private final UIController mController;
    private final PrintCreativeEditor mModelEditor;

    private IGraphics mGraphics;
    private IBitmap mProductPreview;
    private IPaint mPreviewTextPaint;

    int drawnGroupNr = 2;


    public PPE_CewePrintCreative(UIController iController, PRE_Cewe ppEngine, CWProject<PrjDocument> project, PrintCreativeEditor modelEditor){
        mGraphics = iController.getGraphicsForEngines();
        mEngineRenderPreview = ppEngine;
        mProject = project;
        mController = iController;
        mModelEditor  = modelEditor;

    }

    @Override
    public void render(ICanvas canvas, int width, int height, final ProgressCallback<Float> callback) {

        ArtworkDrawer artworkDrawer = new ArtworkDrawer(mController.getGraphicsForEngines(),mController.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f);
        artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

        mProductPreview = mGraphics.createBitmap(width, height);
        // Cleared to color 0 so that the space around the tilted pages keeps that value.
        mProductPreview.eraseColor(0);
        ICanvas productCanvas = mGraphics.createCanvas(mProductPreview);

        IPaint paintProduct = canvas.getGraphics().createPaint();
        paintProduct.setAntiAlias(true);
        paintProduct.setFilterBitmap(true);

        //-----Page 1
        if (mModelEditor.getGroupCount() > 1) {
            IBitmap pageBackPrv = mGraphics.createBitmap(width, height);
            ICanvas temp = mGraphics.createCanvas(pageBackPrv);
            float scale = 0.7f;
            // This scale is applied before save(), so restore() does not undo it, and the 0.7
            // shrink about the centre also applies to Page0 drawn later.
            productCanvas.scale(scale, scale, ((float) width) / 2f, ((float) height) / 2f);
            mEngineRenderPreview.drawGroupPreview(temp, GroupId.Page1, width, height,artworkDrawer,callback);
            productCanvas.save();
            // Rotates 4.2 degrees about the integer-divided centre, then moves the page right by a
            // fifth of the width and up by a twentieth of the height; for 1000 by 800 that is 200
            // px right and 40 px up.
            productCanvas.rotate(4.2f, width / 2, height / 2);
            productCanvas.translate(width * 0.2f, height * -0.05f);
            productCanvas.drawBitmap(pageBackPrv, 0, 0, paintProduct);
            productCanvas.restore();
        }

        //-----Page 0
        IBitmap pageBackPrv = mGraphics.createBitmap(width, height);
        ICanvas temp2 = mGraphics.createCanvas(pageBackPrv);
        // Page0 is drawn after Page1, so it overlaps Page1 wherever the two meet.
        mEngineRenderPreview.drawGroupPreview(temp2, GroupId.Page0, width, height,artworkDrawer,callback);
        productCanvas.save();
        if (mModelEditor.getGroupCount() > 1) {
            // Mirrors Page1's tilt and moves left by the same fifth of the width, still under the
            // 0.7 scale left active by the Page1 block.
            productCanvas.rotate(-4.2f, width / 2, height / 2);
            productCanvas.translate(width * -0.2f, 0);
        } else {
            float scale = 0.8f;
            // With a single page no earlier scale is on the canvas, so 0.8 about the centre is the
            // only shrink.
            productCanvas.scale(scale, scale, ((float) width) / 2f, ((float) height) / 2f);
            productCanvas.translate(width * -0.0f, 0);
        }

        // The same rect as source and destination draws the whole page at its own size from the
        // origin, inside the transforms set above.
        Rect sourceR = new Rect(0, 0, pageBackPrv.getWidth(), pageBackPrv.getHeight());
        productCanvas.drawBitmap(pageBackPrv, sourceR, sourceR, paintProduct);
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
