package de.brilaro.cewe.wdyppm.v1;

import android.graphics.Bitmap;

import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.ITypeface;

import de.brilaro.bellerophonjni.api.OutputContext;
import de.brilaro.html.Alignment;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.util.EnumSet;
import java.util.List;

public interface IHtmlTextEditorPPM {

	enum StyleFlags {
		BOLD,
		UNDERLINED,
		ITALIC;

		static EnumSet<StyleFlags> NORMAL_STYLE() {
			return EnumSet.noneOf(StyleFlags.class);
		}
	}

	/**
	 * Points per 1/10 mm: 72 / 254 is about 0.28346458.
	 */
	float mm10_to_pt_factor = 0.28346458f;

	static float mm10_to_pt(float value) {
		return value * mm10_to_pt_factor;
	}

	static float pt_to_mm10(float value) {
		return value / mm10_to_pt_factor;
	}

	/**
	 * Always returns a new editor bound to the given area.
	 */
	static IHtmlTextEditorPPM editHTML(AreaHtml textArea) {
		return new HtmlTextEditorPPMV2(textArea);
	}

	/**
	 * sets argb as color
	 */
	void setColor(int argb);

	/**
	 * sets all text blocks to the given font
	 */
	void setFont(ITypeface typeFace);

	/**
	 * sets all text blocks to the given text style
	 */
	void setTextStyle(EnumSet<StyleFlags> styles);

	/**
	 * Reloads the working copy from the text area and sets the given text
	 */
	void resetWithText(String txt);

	/**
	 * updates the working copy text with the given text
	 */
	void updateText(String text);

	/**
	 * Commits the values of the working copy to the actual VO
	 */
	void invalidate();

	/**
	 * @param left   is in 1/10 mm
	 * @param top    is in 1/10 mm
	 * @param right  is in 1/10 mm
	 * @param bottom is in 1/10 mm
	 */
	void setTextMargins(float left, float top, float right, float bottom);

	/**
	 * margins in 1/10 mm
	 */
	float[] getTextMargins();

	/**
	 * the size of the text
	 */
	void setTextSize(float size, Unit metricUnit);


	/**
	 * set the {@link AreaHtml} for editing
	 */
	void setTextArea(AreaHtml textArea);

	List<Integer> getColors();

	Integer getFirstColor();

	List<ITypeface> getFonttypes(FontManager fontSupplier);

	List<Float> getSizes(Unit metricUnit);

	List<EnumSet<StyleFlags>> getTextStyles();

	List<Alignment> getAlignments();

	String getText();

	void setText(String txt);

	List<String> getFontFamilies();

	void setAlignment(BlockElement.InlineElementLayouter.Mode mode);

	float getTextSize(Unit metricUnit);

	Bitmap createBitmap(float widthMM10, float heightMM10, float dotsPerMM10);

	void render(OutputContext outContext, double[] destRect);

	double[] measure(OutputContext context);

	class IHtmlEditorPPMDefaults {

		/**
		 * A fraction used on all four sides when the text size is managed automatically.
		 */
		protected static final float DEFAULT_RELATIVE_MARGIN = 0.1F;

	}
}
