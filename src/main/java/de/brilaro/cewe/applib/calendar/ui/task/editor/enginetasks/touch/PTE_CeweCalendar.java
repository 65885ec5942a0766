/*
 * Touch editor for calendar projects, built on PTE_Cewe with a graphics object supplied by the
 * caller. It limits default picking to image, HTML, HTML-with-address and SVG areas that carry no
 * alternative-production-content markers. It also resets the view matrix from the cut rectangle,
 * adding a margin to the height.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.touch;

import android.content.Context;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Markers;

public class PTE_CeweCalendar extends PTE_Cewe {

	public PTE_CeweCalendar(Context context, IGraphics graphics, int outsideToolOffset, float toolRadius, AreaHelper areaHelper, SnapController snapController,
							ImagePreviewsCallbacks imagePreviewCallbacks) {
		super(context, graphics, outsideToolOffset, toolRadius, areaHelper, snapController, imagePreviewCallbacks);

		// Assigned after the super constructor, so it replaces any default pick filter set there;
		// an area qualifies only when its marker set in that namespace has size zero.
		this.mFilterDefaultPick = new SelectionFilterArea(AreaType.Image, AreaType.Html, AreaType.HtmlWithAddress, AreaType.SVG) {
			@Override
			public boolean appliesTo(Area a) {
				return (a.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() <= 0);
			}
		};


	}

	@Override
	protected float getPrjTopToResetViewMatrix(float prjHeight) {
		return (getFullRectCut().height() / 2.1f);
	}

	@Override
	protected float getPrjHeightToResetViewMatrix() {
		// A cut height of 210 gives a reset height of 231 and, through the top override, a top of
		// 210 / 2.1 = 100.
		return getFullRectCut().height() * 1.1f;
	}
}
