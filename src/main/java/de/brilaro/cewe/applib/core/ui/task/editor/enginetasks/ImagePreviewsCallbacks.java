/*
 * Gets the image size of a layout area. getImageSizeOf reads the image held by the area's
 * AreaImage abstraction and passes it to getRotImageSize. Subclasses supply queueUpdate.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public abstract class ImagePreviewsCallbacks implements ImgDimProvider
{
    public Dimension getImageSizeOf(Area container)
    {
        try
        {
            if (container.hasAbstraction(AreaImage.class))
            {
                final AreaImage abstraction = container.getAbstraction(AreaImage.class);
                return getRotImageSize(abstraction.getImage());
            }
        }
        catch (Throwable e)
        {
            // no size available for this image
        }

        // Reached when the area has no image abstraction and also when the lookup throws any
        // Throwable, so callers must handle a null size.
        return null;
    }

    public abstract void queueUpdate(DataSourcePool vfsPool, Id areaId);
}
