/*
 * Contract for the Cewe project engine view. It combines the base engine view with drag starting
 * and drag-view provision, adds hooks for starting and ending a content swap, and exposes the
 * render engine as PRE_Cewe.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import de.brilaro.android.core.ui.dnd.DnDDragStartable;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.IDnDViewProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.IViewProjectEngine;

public interface IViewProjectEngineCewe extends IViewProjectEngine, DnDDragStartable, IDnDViewProvider {
    void startSwapContent();

    void endSwapContent();

    /**
     * Narrows the return type; the implementation casts its render engine, so that engine must be
     * a PRE_Cewe.
     */
    PRE_Cewe getProjectRenderEngine();

    public void registerOnDragStartListener(DnDOnDragStartListener dnDDragStartListener);

    public void unRegisterOnDragStartListener(DnDOnDragStartListener dnDDragStartListener);
}
