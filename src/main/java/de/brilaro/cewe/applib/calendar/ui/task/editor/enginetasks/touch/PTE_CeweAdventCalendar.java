/*
 * Touch editor for advent calendar projects that reuses PTE_Cewe with the shared AndroidGraphics
 * instance and changes only how the view matrix is reset. The reset width and height come from the
 * bleed rectangle, while the left and top offsets are half the cut rectangle's size.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.touch;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.wdg.android.AndroidGraphics;

public class PTE_CeweAdventCalendar extends PTE_Cewe {
	public PTE_CeweAdventCalendar(
			Context context, int outsideToolOffset, float toolRadius, AreaHelper areaHelper, SnapController snapController, ImagePreviewsCallbacks imagePreviewCallbacks) {
		super(context, AndroidGraphics.getInstance(), outsideToolOffset, toolRadius, areaHelper, snapController, imagePreviewCallbacks);
	}

	@Override
	protected float getPrjWidthToResetViewMatrix() {
		return getFullRectBleed().width();
	}

	@Override
	protected float getPrjHeightToResetViewMatrix() {
		return getFullRectBleed().height();
	}

	@Override
	protected float getPrjLeftToResetViewMatrix(float prjWidth) {
		// The offset depends only on the cut rectangle; for example, a cut width of 300 gives a
		// left offset of 150.
		return getFullRectCut().width() / 2f;
	}

	@Override
	protected float getPrjTopToResetViewMatrix(float prjHeight) {
		return getFullRectCut().height() / 2;
	}



}
