/*
 * Menu bar for SVG image areas that offers only layer up, layer down and remove. Its edit action
 * does nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

public class MenuBarSVG extends AbsMenuBar<AreaImage> {
    public MenuBarSVG(UIS_Editor uis_editor,
                      CWProject<? extends ProjectDocument> data) {
        super(uis_editor, data);

        addButtonAreaUp();
        addButtonAreaDown();
        addButtonRemArea();
    }

    @Override
    protected void edit() {
        // nothing
    }

}
