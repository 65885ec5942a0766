/*
 * Extends the common edit engine with the photo screen's background handling: reading the
 * background id and setting a new background both go through one PhotoscreenEditor. The engine
 * also keeps an artwork drawer that the constructor sets and that setArtworkDrawer can replace
 * later. Background changes run asynchronously through GCD.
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
import de.brilaro.cewe.photoscreen.PhotoscreenEditor;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidGraphics;

/**
 * Edit engine of photo screens: the common page editing, with the screen's one production background and the artwork drawer of its look.
 */
public class PEE_CewePhotoscreen extends PEE_Cewe {
	private final PhotoscreenEditor mModelEditor;
	/**
	 * Not final, because setArtworkDrawer replaces the drawer passed to the constructor.
	 */
	private IArtworkDrawer mArtworkDrawer;

	public PEE_CewePhotoscreen(UIController controller, ImageController imageController, int outsideToolOffset, float toolRadius,
			AreaHelper areaHelper, PhotoscreenEditor modelEditor, IArtworkDrawer artworkDrawer, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
		super(controller, AndroidGraphics.getInstance(), imageController, outsideToolOffset, toolRadius, areaHelper, snapController,
				imagePreviewsCallbacks);
		mModelEditor = modelEditor;
		mArtworkDrawer = artworkDrawer;
	}

	/**
	 * The controller hands in its drawer once it has built it.
	 */
	public void setArtworkDrawer(IArtworkDrawer artworkDrawer) {
		mArtworkDrawer = artworkDrawer;
	}

	@Override
	protected String getCurrentBackgroundId(RectF planeRect) {
		// The plane rectangle is ignored because the editor holds a single background for the
		// whole screen.
		return mModelEditor.getBackgroundId();
	}

	@Override
	protected ListenableFuture<List<String>> setBackground(final Object background, RectF planeRect) {
		// The background object must be an AbsAdapterBackgrounds.IBackground, or the task fails on
		// the cast; the editor gets its URI, and the future carries the editor's list of strings.
		return GCD.submit("setBackground", () -> mModelEditor.setProductionBackground(((AbsAdapterBackgrounds.IBackground) background).getUri()));
	}
}
