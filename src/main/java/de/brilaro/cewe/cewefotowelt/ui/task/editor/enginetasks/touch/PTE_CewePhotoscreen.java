/*
 * Photoscreen touch handling, which sizes the reset view by the bleed rectangle and places the
 * reset origin at the center of the cut rectangle.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch;

import android.content.Context;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;

/**
 * Keeps all PTE_Cewe behaviour apart from the reset view geometry.
 */
public class PTE_CewePhotoscreen extends PTE_Cewe {

    public PTE_CewePhotoscreen(Context context, IGraphics graphics, int outsideToolOffsetView, float innerToolRadiusView, AreaHelper areaHelper, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
        super(context, graphics, outsideToolOffsetView, innerToolRadiusView, areaHelper, snapController, imagePreviewsCallbacks);
    }

    @Override
    protected float getPrjWidthToResetViewMatrix() {
        // Bleed rather than cut, so the reset view includes the margin beyond the cut line.
        return getFullRectBleed().width();
    }

    @Override
    protected float getPrjHeightToResetViewMatrix() {
        return getFullRectBleed().height();
    }

    @Override
    protected float getPrjLeftToResetViewMatrix(float prjWidth) {
        // Example: a cut width of 3000 gives 1500, whatever prjWidth is passed.
        return getFullRectCut().width() / 2f;
    }

    @Override
    protected float getPrjTopToResetViewMatrix(float prjHeight) {
        // Ignores prjHeight and uses half the cut height.
        return getFullRectCut().height() / 2f;
    }
}
