package de.brilaro.cewe.cart;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.project.CWProject;

/**
 * Renders project previews, either sized to a limit or without one.
 */
public interface ProjectPreviewRenderer {
	/**
	 * The fast parameter is used as an indication that its more important to retrieve the preview fast
	 * than exact.
	 *
	 * @param maxSize the maximum size. If maxSize is identity or null, no maximum
	 */
	IBitmap createPreview(CWProject<?> project, Dimension maxSize, boolean fast) throws Exception;
}
