package com.brilaro.wdg.skia;

import com.brilaro.wdg.IGraphics;

/**
 * Factory for a stateless graphic API implementation called Skia.
 * @deprecated internal helper class not for usage in api clients.
 */
@Deprecated
public class SkiaGraphics implements IGraphics {

	/**
	 * Must be set through setReplacementDelegate before getInstance is called.
	 */
	private static IGraphics sGraphics;

	public static void setReplacementDelegate(IGraphics graphics) {
		sGraphics = graphics;
	}

	public static IGraphics getInstance() {
		if (sGraphics == null) {
			throw new IllegalStateException("Set replacement delegate!");
		}
		return sGraphics;
	}

}
