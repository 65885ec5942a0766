/*
 * Extends the base preview engine so that each bounds invalidation also refreshes the photobook
 * drawer's spine rectangle, after the base has recomputed its bounds.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.book.render.ArtworkDrawerPhotobook;
import de.brilaro.cewe.render.IArtworkDrawer;

public class PRE_CewePhotobook extends PRE_Cewe {

    public PRE_CewePhotobook(UIController controller, ImageController imageController, AreaHelper areaHelper, ImagePreviews imagePreviews) {
        super(controller, imageController, areaHelper, imagePreviews);
    }

    @Override
    public void invalidateBounds(){
        super.invalidateBounds();
        // Reading the field once into a local keeps the null check and the call on the same
        // object.
        IArtworkDrawer artworkDrawer = mArtworkDrawer;
        if (artworkDrawer != null) {
            ((ArtworkDrawerPhotobook) artworkDrawer).updateSpineRect();
        }
    }

}
