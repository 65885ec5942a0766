/*
 * Abstract base that joins the generic project engine view to the Cewe view contract. It passes
 * the render, touch and edit engines straight to the superclass and leaves drag-start listener
 * handling to subclasses.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import android.content.Context;

import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.ViewProjectEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectRenderEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;

public abstract class AbsViewPrjEngineCewe extends ViewProjectEngine implements IViewProjectEngineCewe {
    public AbsViewPrjEngineCewe(Context context, IProjectRenderEngine renderEngine, IProjectTouchEngine touchDetector,
                                IProjectEditEngine editEngine) {
        super(context, renderEngine, touchDetector, editEngine);

    }

    /**
     * Redeclared abstract so each concrete subclass must supply its own storage for the drag-start
     * listener.
     */
    @Override
    public abstract void registerOnDragStartListener(DnDOnDragStartListener dnDDragStartListener);

    @Override
    public abstract void unRegisterOnDragStartListener(DnDOnDragStartListener dnDDragStartListener);

}
