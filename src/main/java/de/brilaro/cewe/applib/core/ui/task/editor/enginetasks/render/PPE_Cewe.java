package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.ICanvas;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.lang.ProgressCallback;

/**
 * This is a default skeleton for building a PPE-Engine
 * You can extend this class and add a ProjectDocument
 * for rendering  and override the render(canvas, w, h, callback) methods.
 */
public class PPE_Cewe implements IProductPreviewEngine{

	protected PRE_Cewe mEngineRenderPreview;
	
	@Override
	public void destroy() {
		// Safe to call more than once, since the reference is cleared after the first destroy.
		if (mEngineRenderPreview != null){
			mEngineRenderPreview.destroy();
			mEngineRenderPreview = null;
		}
	}

	@Override
	public void render(ICanvas wdCanvas, int wantedWidth, int wantedHeight) {
		// The variant without a callback forwards with no progress reporting.
		render(wdCanvas, wantedWidth, wantedHeight, null);
	}

	@Override
	public void render(ICanvas canvas, int wantedWidth, int wantedHeight, ProgressCallback<Float> callback) {
		// Overwrite this method
	}
	
	public void setProject(CWProject project) {
		// Does nothing until a subclass assigns mEngineRenderPreview.
		if (mEngineRenderPreview != null)
			mEngineRenderPreview.setProject(project);
	}

}
