package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.poster.WallDecoEditor;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;

/**
 * The artwork drawer of wall decorations: the common drawer, bound to the wall decoration's editor.
 */
public class ArtworkDrawerWallDeco extends ArtworkDrawer {
    private final WallDecoEditor mEditor;

    public ArtworkDrawerWallDeco(IGraphics graphics, CWResources resources, float resFactor, WallDecoEditor editor) {
        super(graphics, resources, resFactor);
        mEditor = editor;
    }
}
