/*
 * Renders a postcard's product preview from its image side only. Each render call builds a fresh
 * ArtworkDrawer, asks the given render engine for a bitmap of the image-side group's CUT plane,
 * draws it centred onto the target canvas with a filtered, anti-aliased paint, and then destroys
 * the bitmap.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ProgressCallback;

/**
 * Renders the image side of a postcard (the project the preview engine was given) and draws it,
 * centred, onto the target canvas.
 */
public class PPE_CewePostcard<PrjDocument extends ProjectDocument> extends PPE_Cewe {
    /**
     * Source of the graphics and of the resource factory for each render.
     */
    private final UIController mController;

    /**
     * No project is given; the preview draws from whatever project the render engine holds, stored
     * in the inherited mEngineRenderPreview.
     */
    public PPE_CewePostcard(UIController iController, PRE_Cewe ppEngine) {
        mController = iController;
        mEngineRenderPreview = ppEngine;
    }

    @Override
    public void render(ICanvas canvas, int width, int height, final ProgressCallback<Float> callback) {
        // A new drawer on every call, at a fixed viewport scale of 0.4f.
        ArtworkDrawer artworkDrawer = new ArtworkDrawer(mController.getGraphicsForEngines(), mController.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f);
        // Transparent clipping mode for this preview.
        artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

        // The bitmap keeps the side's proportions, so it can be smaller than width by height in
        // one direction.
        IBitmap imageSide = mEngineRenderPreview.drawGroupPreviewIntoBmp(width, height, GroupId.ImageSide, PlaneCategory.CUT, artworkDrawer, callback);
        IPaint paint = canvas.getGraphics().createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The side keeps its aspect ratio inside the requested size: centred on the canvas.
        canvas.drawBitmap(imageSide, (width - imageSide.getWidth()) / 2f, (height - imageSide.getHeight()) / 2f, paint);
        // Freed right after drawing, because the bitmap is never used again.
        imageSide.destroy();
    }
}
