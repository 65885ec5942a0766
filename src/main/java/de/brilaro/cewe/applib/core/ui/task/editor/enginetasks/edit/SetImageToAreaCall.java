/*
 * Wraps one image-to-area assignment as a Callable. Calling it passes the stored engine, id,
 * image, area and RunnableOnce straight to the engine's applyImageToArea.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;

import java.util.concurrent.Callable;

import std.datasource.abstractions.dao.Id;

public final class SetImageToAreaCall implements Callable
{
    public final PEE_Cewe engine;
    public final Id id;
    public final AreaImage image;
    public final Area area;
    public final RunnableOnce once;

    public SetImageToAreaCall(PEE_Cewe engine, final Id id, final AreaImage image,
            final Area area, final RunnableOnce once)
    {
        this.engine = engine;
        this.id = id;
        this.image = image;
        this.area = area;
        this.once = once;
    }

    @Override
    public Object call()
    {

        // The Callable is raw and always returns null, so any outcome has to come through the
        // engine call itself.
        engine.applyImageToArea(id, image, area, once);

        return null;
    }
}
