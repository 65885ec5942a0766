package de.brilaro.cewe.ppm;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;

import java.io.IOException;

/**
 * Maps the areas of a project document to the objects of the render model.
 */
public final class WDYPPM2Render {

	private WDYPPM2Render() {
	}

	/**
	 * @return the render object of the area, or null for an area the render model has no object for
	 */
	public static RObject convert(CWProject<?> project, Area area) {
		if (area.hasAbstraction(AreaProductionBackground.class)) {
			// as the renderer creates it: the background's image placed by its alignment
			AreaProductionBackground background = area.getAbstraction(AreaProductionBackground.class);
			if (background.getAlignment() == null || background.getBackground() == null) {
				return null;
			}
			try {
				return new PPMRImage(area, background.getBackground(), background.getAlignment().getInnerMatrix(project.getDSPool(), background));
			} catch (IOException e) {
				return null;
			}
		}
		if (area.hasAbstraction(AreaImage.class)) {
			return PPMRImage.createFromImage(area.getAbstraction(AreaImage.class));
		}
		if (area.hasAbstraction(AreaHtml.class)) {
			return new PPMRHTML(area.getAbstraction(AreaHtml.class));
		}
		if (area.hasAbstraction(AreaDrawing.class)) {
			return PPMRDrawing.createFromDrawing(area.getAbstraction(AreaDrawing.class));
		}
		if (area.hasAbstraction(AreaSVGCalendarium.class)) {
			return PPMRSVG.createFromSVGCalendarium(area.getAbstraction(AreaSVGCalendarium.class));
		}
		if (area.hasAbstraction(AreaSVG.class)) {
			return PPMRSVG.createFromSVG(area.getAbstraction(AreaSVG.class));
		}
		return null;
	}
}
