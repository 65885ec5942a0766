/*
 * Imports dragged photos, videos, effects, font settings, text, refinements and photo areas into
 * the project through the engine controller, without a drop section. importData first clears the
 * engine's content section, then picks a branch by the transferable's runtime class. Photos and
 * videos are wrapped together with their flavor, area drags become a swap by object id, and the
 * other types are passed on as they are. Any exception, including one for an unsupported
 * transferable, is printed, shown in an exception dialog and yields false.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDTransferableImage;
import de.brilaro.android.core.ui.dnd.DnDTransferableVideo;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.analytics.logging.actions.EditorAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;

import std.datasource.DTO;

public class DnDIHandlerPrjEngine extends ImportHandler {
    public static final DataFlavor[] FLAVORS = new DataFlavor[]{
            DnDTransferableImage.PICTURE_FLAVOR,
            DnDTransferableVideo.VIDEO_FLAVOR,
            DnDTransferableEffect.EFFECT_FLAVOR,
            DnDTransferableFontSettings.FONTSETTINGS_FLAVOR,
            DnDTransferableArea.AREA_FLAVOR,
            DnDTransferableText.TEXT_FLAVOR,
            DnDTransferableRefinement.REFINEMENT_FLAVOR
    };

    private final AbsPrjEngineCtrl mPrjEngineController;

    public DnDIHandlerPrjEngine(final AbsPrjEngineCtrl c) {
        mPrjEngineController = c;
    }

    @Override
    public DataFlavor[] getSupportedDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean importData(final DragSource comp, final DropTarget target, final Transferable t) {
        try {
            // Sets the engine's content section to null before any branch runs, so it stays
            // cleared even when the import that follows fails.
            mPrjEngineController.getEngineEdit().setContentSection(null);
            // Assigned inside the image and video branches, so the same flavor both reads the data
            // and is stored in the wrapper next to it.
            DataFlavor flavor;
            if (t instanceof DnDTransferableImage) {
                return mPrjEngineController.setContent(new IProjectEditEngine.VirtualDataObjectWithType((DTO) t.getTransferData(flavor = DnDTransferableImage.PICTURE_FLAVOR), flavor));
            } else if (t instanceof DnDTransferableFontSettings) {
                return mPrjEngineController.setContent(t.getTransferData(DnDTransferableFontSettings.FONTSETTINGS_FLAVOR));
            } else if (t instanceof DnDTransferableEffect) {
                return mPrjEngineController.setContent(t.getTransferData(DnDTransferableEffect.EFFECT_FLAVOR));
            } else if (t instanceof DnDTransferableArea) {
                // An area drag carries only an object id string. It goes to swapAreaOrContent,
                // tagged with the long-press photo swap editor action, instead of to setContent.
                return mPrjEngineController.swapAreaOrContent((String) t.getTransferData(DnDTransferableArea.AREA_FLAVOR), EditorAction.PHOTO_SWAP_LONGPRESS);
            } else if (t instanceof DnDTransferableVideo) {
                return mPrjEngineController.setContent(new IProjectEditEngine.VirtualDataObjectWithType((DTO) t.getTransferData(flavor = DnDTransferableVideo.VIDEO_FLAVOR), flavor));
            } else if (t instanceof DnDTransferableText) {
                return mPrjEngineController.setContent(t.getTransferData(DnDTransferableText.TEXT_FLAVOR));
            } else if (t instanceof DnDTransferableRefinement)  {
                return mPrjEngineController.setContent(t.getTransferData(DnDTransferableRefinement.REFINEMENT_FLAVOR));
            } else {
                // Thrown inside the try, so a transferable of any other class is reported through
                // the dialog and the method returns false.
                throw new UnsupportedOperationException("unsupported transferable: " + t.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            DefaultFutureManager.showExceptionDialog(mPrjEngineController.getController().getContext(), e, null, null, null);
        }

        return false;
    }
}
