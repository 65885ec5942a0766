/*
 * Picks a mip-map level from the larger side: up to 64 pixels gives 6, each doubling adds one, so
 * 200 gives 8.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.Dimension;

public class FixedMipMap {
    public static int getMipMapLevel(Dimension target) {
        int wxh = Math.max(target.getWidth(), target.getHeight());
        int level = 6;
        int r = 64;
        while (r < wxh) {
            r = r * 2;
            level++;
        }
        return level;
    }
}
