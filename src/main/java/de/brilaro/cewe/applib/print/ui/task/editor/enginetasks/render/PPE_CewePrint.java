/*
 * Builds a preview of a prints project from its first print and draws it centred on the canvas.
 * The prints come from the project, and the images are read through a data source pool that joins
 * the project's pool with the controller's global pool and uses the VFS cache. UtilPrintProduction
 * makes the bitmap, which is drawn with an anti-aliased, filtering paint and then destroyed. A
 * failed read or an interruption is logged as a warning, and nothing is drawn.
 */
package de.brilaro.cewe.applib.print.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.math.Vec2f;

import java.io.IOException;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.datasource.DataSourcePool;
import std.datasource.VFS;

/**
 * Renders the preview of a prints project: its first print as produced, at 80% of the canvas,
 * centred. A project without prints draws nothing.
 */
public class PPE_CewePrint extends PPE_Cewe {
    private final CWProjectAbstractPrints mProject;
    private final UIController            mController;

    /**
     * Any other project type fails here with a ClassCastException, because render reads the prints
     * through the cast field.
     */
    public PPE_CewePrint(UIController controller, PRE_Cewe ppEngine, CWProject<?> project) {
        mEngineRenderPreview = ppEngine;
        mController = controller;
        mProject = (CWProjectAbstractPrints) project;
    }

    @Override
    public void render(ICanvas canvas, int width, int height, ProgressCallback<Float> callback) {
        List<Print> prints = mProject.getPrints();
        if (prints.isEmpty()) {
            return;
        }
        // One pool built from both sources is handed to the preview production, so it can read the
        // print's images.
        DataSourcePool dsp = DataSourcePool.merge(mProject.getDSPool(), mController.getGlobalVFSPool());
        dsp.setCache(VFS.getCache());
        try {
            // The preview is bounded by 80% of each side. For example, a 1000x500 canvas gives an
            // 800x400 bound.
            IBitmap preview = UtilPrintProduction.getPrintPreviewBitmap(canvas.getGraphics(),
                    mController.getCEWE().getModule(CWMResources.class).getFactory(), dsp, prints.get(0),
                    new Vec2f(width * 0.8f, height * 0.8f));
            IPaint paint = canvas.getGraphics().createPaint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // Half of the leftover space goes on each side. For example, a 1000 wide canvas and an
            // 800 wide preview give a left edge of 100.
            canvas.drawBitmap(preview, (width - preview.getWidth()) / 2f, (height - preview.getHeight()) / 2f, paint);
            // The bitmap is used for this one draw only, so it is released right after it.
            preview.destroy();
        } catch (IOException | InterruptedException e) {
            LoggerFactory.getLogger(PPE_CewePrint.class).warn("no preview of the prints project", e);
        }
    }
}
