/*
 * Poster touch handling, which sizes the reset view by the cut rectangle and obtains its graphics
 * from the shared AndroidGraphics instance.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.wdg.android.AndroidGraphics;

public class PTE_CewePoster extends PTE_Cewe {

    public PTE_CewePoster(Context context, int outsideToolOffsetView, float innerToolRadiusView, AreaHelper areaHelper, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
        // No graphics parameter is taken; AndroidGraphics.getInstance() is passed to the base
        // class.
        super(context, AndroidGraphics.getInstance(), outsideToolOffsetView, innerToolRadiusView, areaHelper, snapController, imagePreviewsCallbacks);
    }

    @Override
    protected float getPrjWidthToResetViewMatrix() {
        // Cut rather than bleed, so the reset view ends at the cut line.
        return getFullRectCut().width();
    }

    @Override
    protected float getPrjHeightToResetViewMatrix() {
        return getFullRectCut().height();
    }

    protected float getPrjLeftToResetViewMatrix() {
        // Half the reset width, so a 3000 wide cut gives 1500.
        return getPrjWidthToResetViewMatrix() / 2f;
    }

    protected float getPrjTopToResetViewMatrix() {
        // Half the reset height, so a 2000 high cut gives 1000.
        return getPrjHeightToResetViewMatrix() / 2f;
    }
}
