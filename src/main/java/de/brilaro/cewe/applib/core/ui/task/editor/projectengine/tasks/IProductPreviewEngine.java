/*
 * Renders a product preview of a given width and height onto a canvas, with an overload that
 * reports float progress through a callback.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import com.brilaro.wdg.ICanvas;

import de.brilaro.core.lang.ProgressCallback;

public interface IProductPreviewEngine
	{
		public void render(ICanvas canvas, int w, int h, ProgressCallback<Float> task);

		public void render(ICanvas canvas, int w, int h);

		public void destroy();
	}
