/*
 * Wraps one call to the renderer's invalidateElement as a Callable, keeping the element, area,
 * index, map and key in final fields so that call can be made later with exactly these arguments.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.IRenderElement;
import de.brilaro.cewe.wdyppm.v1.Area;

import java.util.HashMap;

import std.Callable;

public final class PreCeweInvalidateCallable implements Callable{
	public final PRE_Cewe renderer;
	public final IRenderElement element;
	public final Area area;
	public final int index;
	public final HashMap map;
	public final String key;

	public PreCeweInvalidateCallable(PRE_Cewe renderer,
											IRenderElement element, Area area,
											int index, HashMap map,
											String key) {
		this.renderer = renderer;
		this.element = element;
		this.area = area;
		this.index = index;
		this.map = map;
		this.key = key;
	}

	@Override
	public final Object call() {
		// Passes the stored fields unchanged and returns whatever invalidateElement returns.
		return this.renderer.invalidateElement(element, area, index,
				map, key);
	}
}
