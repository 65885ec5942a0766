/*
 * Edits advent calendar projects by sending background changes to the advent calendar model
 * editor, which holds one production background. The constructor passes the controller's engine
 * graphics to the base engine. It keeps the model editor and takes a background provider from the
 * resources module. Setting a background runs as a queued task, and reading the current background
 * asks the editor directly.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.edit;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;

import java.util.List;

public class PEE_CeweAdventCalendar extends PEE_Cewe {
    /**
     * The model editor that both overridden methods delegate to for storing and reading the
     * background.
     */
    private AdventCalendarEditor mModelEditor;
    private BackgroundProvider mBackgroundProvider;




    public PEE_CeweAdventCalendar(UIController context, ImageController imageController, int magnifierOffsetPx, float magnifierRadiusPx, AreaHelper areaHelper, AdventCalendarEditor mModelEditor, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
        super(context,
                context.getGraphicsForEngines(),
                imageController,
                magnifierOffsetPx,
                magnifierRadiusPx,
                areaHelper,
                snapController,
                imagePreviewsCallbacks);
        this.mModelEditor = mModelEditor;
        CWMResources cwmResource = context.getCEWE().getModule(CWMResources.class);
        mBackgroundProvider = cwmResource.getFactory().getBackgroundProvider();
    }

    @Override
    protected ListenableFuture<List<String>> setBackground(final Object backgroundObject, final RectF plane) {

        // The list that setProductionBackground returns becomes the future's result. A background
        // object that is not an IBackground fails the cast inside the task, so the returned future
        // fails instead of the caller throwing.
        return GCD.submit("setBackground", () ->  mModelEditor.setProductionBackground(((AbsAdapterBackgrounds.IBackground) backgroundObject).getUri()));
    }



    @Override
    protected String getCurrentBackgroundId(RectF area) {
        // The area is ignored: the editor keeps a single background id, so every area reports the
        // same value.
        return mModelEditor.getBackgroundId();
    }

}
