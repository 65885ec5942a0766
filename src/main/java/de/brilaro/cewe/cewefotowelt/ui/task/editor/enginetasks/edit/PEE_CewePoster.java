/*
 * Extends the common edit engine so that the poster's background is read from and written to a
 * PosterEditor. Writing runs as a GCD task, and the caller receives a future.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit;

import com.brilaro.wdg.RectF;

import java.util.List;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidGraphics;

/**
 * Edit engine of posters: the common page editing, with the poster's one production background.
 */
public class PEE_CewePoster extends PEE_Cewe {
	/**
	 * The single source of the background id and target of background changes.
	 */
	private final PosterEditor mModelEditor;

	public PEE_CewePoster(UIController controller, ImageController imageController, int outsideToolOffset, float toolRadius,
			AreaHelper areaHelper, PosterEditor modelEditor, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
		super(controller, AndroidGraphics.getInstance(), imageController, outsideToolOffset, toolRadius, areaHelper, snapController,
				imagePreviewsCallbacks);
		mModelEditor = modelEditor;
	}

	@Override
	protected String getCurrentBackgroundId(RectF planeRect) {
		// The plane rectangle is ignored; a poster has one background, so every plane reports the
		// same id.
		return mModelEditor.getBackgroundId();
	}

	@Override
	protected ListenableFuture<List<String>> setBackground(final Object background, RectF planeRect) {
		// The background must be an AbsAdapterBackgrounds.IBackground; its URI is handed to the
		// editor inside a GCD task named "setBackground".
		return GCD.submit("setBackground", () -> mModelEditor.setProductionBackground(((AbsAdapterBackgrounds.IBackground) background).getUri()));
	}
}
