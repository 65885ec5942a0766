/*
 * Renders the card preview on each call to render. A new ArtworkDrawer with transparent clipping
 * is built, and the render engine draws the Exterior_Front0 group into a bitmap. Width and height
 * are swapped for that bitmap when the card is turned by a quarter. The bitmap is then drawn
 * centred on the canvas, rotated about the canvas centre, and destroyed.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.engines;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.core.lang.ProgressCallback;

/**
 * Renders the card's preview: the outer front of the first card, turned as the card editor shows
 * it, centred on the target canvas.
 */
public class PPE_CeweCard extends PPE_Cewe {
    private final UIController mController;
    /**
     * Supplies the rotation of the front group.
     */
    private final CardEditor mCardEditor;

    public PPE_CeweCard(UIController controller, PRE_Cewe ppEngine, CWProject<ProjectDocumentCard> project, CardEditor cardEditor) {
        mController = controller;
        mEngineRenderPreview = ppEngine;
        mCardEditor = cardEditor;
        setProject(project);
    }

    @Override
    public void render(ICanvas canvas, int width, int height, final ProgressCallback<Float> callback) {
        // A new drawer on every render, so no drawer state carries over between previews.
        ArtworkDrawer artworkDrawer = new ArtworkDrawer(mController.getGraphicsForEngines(), mController.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f);
        artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

        int rotation = mCardEditor.getGroupRotation(GroupId.Exterior_Front0);
        // A rotation of 90, 270 or -90 gives swapped true: for a 300 x 200 canvas the front is
        // rendered 200 x 300, and turning it by 90 degrees makes it cover 300 x 200. A rotation of
        // 0 or 180 keeps 300 x 200.
        boolean swapped = rotation % 180 != 0;
        IBitmap front = mEngineRenderPreview.drawGroupPreviewIntoBmp(swapped ? height : width, swapped ? width : height,
                GroupId.Exterior_Front0, PlaneCategory.CUT, artworkDrawer, callback);
        IPaint paint = canvas.getGraphics().createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // save and restore confine the rotation to this bitmap, so later drawing on the canvas is
        // not turned.
        canvas.save();
        canvas.rotate(rotation, width / 2f, height / 2f);
        // The offsets centre the bitmap: a 200 x 300 bitmap on a 300 x 200 canvas is placed at
        // (50, -50), and the rotation about (150, 100) brings it onto the canvas.
        canvas.drawBitmap(front, (width - front.getWidth()) / 2f, (height - front.getHeight()) / 2f, paint);
        canvas.restore();
        // The bitmap was made for this call only and is destroyed once drawn.
        front.destroy();
    }
}
