/*
 * Keeps the common page editing of the base edit engine but sends a chosen background to the
 * PostcardEditor. It is written as the production background of the engine's current group, on a
 * background task whose future the caller receives.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.edit;

import com.brilaro.wdg.RectF;

import java.util.List;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.postcard.PostcardEditor;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidGraphics;

/**
 * Edit engine of postcards: the common page editing; a background goes onto the shown side as
 * its production background.
 */
public class PEE_CewePostcard extends PEE_Cewe {
	/**
	 * The editor the production background is written to; the same PostcardEditor the engine
	 * controller owns.
	 */
	private final PostcardEditor mModelEditor;

	public PEE_CewePostcard(UIController controller, ImageController imageController, int outsideToolOffset, float toolRadius,
			AreaHelper areaHelper, PostcardEditor modelEditor, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
		// Graphics always come from the AndroidGraphics singleton, not from a caller.
		super(controller, AndroidGraphics.getInstance(), imageController, outsideToolOffset, toolRadius, areaHelper, snapController,
				imagePreviewsCallbacks);
		mModelEditor = modelEditor;
	}

	@Override
	protected ListenableFuture<List<String>> setBackground(final Object background, RectF planeRect) {
		// The plane rectangle is not used. The cast to AbsAdapterBackgrounds.IBackground and the
		// getProjectGroupId() call run inside the submitted task, so the group is the one current
		// when the task runs, not when setBackground was called.
		return GCD.submit("setBackground", () -> mModelEditor.setProductionBackground(getProjectGroupId(),
				((AbsAdapterBackgrounds.IBackground) background).getUri()));
	}
}
