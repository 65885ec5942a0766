/*
 * Exposes an HTML text area to the renderer as RHTML, forwarding the type-specific queries to the
 * wrapped AreaHtml and geometry to the base class.
 */
package de.brilaro.cewe.ppm;

import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.cewe.render.model.RType;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.Markers;

import org.w3c.dom.Document;

public class PPMRHTML extends PPMRObject implements RHTML {
	private AreaHtml mAreaHTML;

	private String lastDocHash;
	private Document cache;

	public PPMRHTML(AreaHtml ah) {
		super(ah.getArea());
		mAreaHTML = ah;
	}

	@Override
	public RType getType() {
		return RType.HTML;
	}

	@Override
	public String getId() {
		return mAreaHTML.getArea().getId();
	}

	/**
	 * An area with empty HTML still counts as non-empty when its markers carry
	 * FIXED_CONTENT_VARIABLE_BACKGROUND, so it stays in rendering; only empty areas without that
	 * restriction report true.
	 */
	@Override
	public boolean isEmpty() {
		return mAreaHTML.isEmpty() &&
				!mAreaHTML.getArea().getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND);
	}

	public AreaHtml getDelegate() {
		return mAreaHTML;
	}

	@Override
	public int getBackgroundColor() {
		return mAreaHTML.getBackgroundColor();
	}

	@Override
	public void getInnerMatrix(float[] targetArray) {
		mAreaHTML.getInnerMatrix(targetArray);
	}

	@Override
	public boolean isRefinementEnabled() {
		return mAreaHTML.isRefinementEnabled();
	}
}
