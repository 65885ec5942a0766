/*
 * Adds a postcard-specific rule to the touch engine's area swapping: a swap is refused when it
 * would move content between an area with video properties and the stamp user area, in either
 * direction. The constructor hands every argument unchanged to PTE_Cewe.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.touch;

import android.content.Context;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.UID;

public class PTE_CewePostcard extends PTE_Cewe
{

    public PTE_CewePostcard(final Context context, final IGraphics graphics, final int sizeOfOutsideToolOffset, final
    float outsideToolRadius, final AreaHelper areaHelper, final SnapController snapController, final
                            ImagePreviewsCallbacks imagePreviewsCallbacks)
    {
        super(context, graphics, sizeOfOutsideToolOffset, outsideToolRadius, areaHelper, snapController,
              imagePreviewsCallbacks);
    }

    @Override
    public boolean isSwappingForbiddenForProductSpecificReasons(Area userarea1, Area userarea2) {
        // The only product-specific reason checked here is the video/stamp pairing; any other pair
        // of areas is reported as allowed.
        return isSwappingVideoToOrFromStampArea(userarea1, userarea2);
    }

    /**
     * Returns true only when both areas are non-null, they are different instances, and one has
     * video properties while the other's id equals UID.STAMP_USERAREA.
     */
    private boolean isSwappingVideoToOrFromStampArea(Area userarea1, Area userarea2)
    {
        boolean result = false;

        // A null area on either side, or the same instance passed twice, leaves the result false.
        if(userarea1 != null && userarea2 != null)
        {
            // swapping between different areas?
            if(userarea1 != userarea2)
            {
                // swap videoarea to stamp area?
                result = AreaHelper.getVideoProperties(userarea1) != null &&
                         userarea2.getId().equals(UID.STAMP_USERAREA);

                // The reverse direction is checked only when the first check failed, so a match in
                // either order gives true.
                if(result == false)
                {
                    // swap stamp area to videoarea?
                    result = AreaHelper.getVideoProperties(userarea2) != null &&
                             userarea1.getId().equals(UID.STAMP_USERAREA);
                }
            }
        }

        return result;
    }

}
