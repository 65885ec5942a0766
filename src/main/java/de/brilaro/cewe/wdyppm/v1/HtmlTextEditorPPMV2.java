/*
 * Edits the text and styling of an AreaHtml through a private working copy of its FormattedText,
 * and renders or measures that copy. Setters change only the working copy and raise a dirty flag.
 * invalidate writes a fresh copy back to the area and clears the flag; updateText, setText and
 * resetWithText call it at once. Getters read the working copy, so they show edits not yet
 * committed. render and measure build a TextFormat from the copy's color, size and first
 * resolvable typeface, and render adds layout properties from the area's auto-fit settings, the
 * alignment and the margins.
 */
package de.brilaro.cewe.wdyppm.v1;

import android.graphics.Bitmap;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.bellerophonjni.api.Bellerophon;
import de.brilaro.bellerophonjni.api.BlockLayoutProperties;
import de.brilaro.bellerophonjni.api.FontDatabase;
import de.brilaro.bellerophonjni.api.ImageOutputContext;
import de.brilaro.bellerophonjni.api.OutputContext;
import de.brilaro.bellerophonjni.api.TextFormat;
import de.brilaro.html.Alignment;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class HtmlTextEditorPPMV2 implements IHtmlTextEditorPPM {
	/**
	 * Holds the working copy so that edits stay off the area's own FormattedText until they are
	 * committed.
	 */
	private static class AreaProperties {
		private FormattedText mWorkingCopy;

		/**
		 * Writes a copy of the working copy back to the given text area.
		 */
		private void commitFormattedText(AreaHtml textArea) {
			// Copying on each commit means later edits of the working copy never reach the object
			// the area now holds.
			textArea.setFormattedText(FormattedText.createCopy(mWorkingCopy));
		}

		/**
		 * Creates the properties with a working copy of the given formatted text.
		 */
		private static AreaProperties fromFormattedText(FormattedText formattedText) {
			FormattedText workingCopy = FormattedText.createCopy(formattedText);
			AreaProperties properties = new AreaProperties();
			properties.mWorkingCopy = workingCopy;
			return properties;
		}
	}

	private AreaHtml mTextArea;
	private AreaProperties mProperties;
	/**
	 * True after any setter changed the working copy; while it is false, invalidate skips the
	 * write-back.
	 */
	private boolean mDirty;

	public HtmlTextEditorPPMV2(AreaHtml textArea) {
		mTextArea = textArea;
		mDirty = false;
		// Starts clean: the working copy equals the area's text, so nothing needs committing yet.
		mProperties = AreaProperties.fromFormattedText(mTextArea.getFormattedText());
	}

	/**
	 * Switching areas drops any uncommitted edits of the previous area, since the working copy is
	 * rebuilt from the new one and the dirty flag is cleared.
	 */
	@Override
	public void setTextArea(AreaHtml textArea) {
		mTextArea = textArea;
		mProperties = AreaProperties.fromFormattedText(mTextArea.getFormattedText());
		mDirty = false;
	}

	@Override
	public void setColor(int color) {
		mProperties.mWorkingCopy.setTextColor(color);
		mDirty = true;
	}

	/**
	 * Takes weight and italic from the typeface's style and puts its family name first, keeping
	 * any further families as fallbacks; the bold flag is left as it is.
	 */
	@Override
	public void setFont(ITypeface font) {
		mProperties.mWorkingCopy.setFontWeight(font.getFontStyle().getWeight().getValue());
		mProperties.mWorkingCopy.setItalic(font.getFontStyle().isItalic());
		List<String> families;
		if (mProperties.mWorkingCopy.getFontFamilies() == null) {
			families = new ArrayList<>(1);
		} else {
			// Copies the list so the working copy's current list is not changed in place before
			// setFontFamilies.
			families = new ArrayList<>(mProperties.mWorkingCopy.getFontFamilies());
		}

		// With one or more families only the first is replaced, e.g. [A, B] becomes [F, B]; an
		// empty or missing list becomes [F].
		if (families.size() >= 1) {
			families.set(0, font.getFamilyName());
		} else {
			families.add(font.getFamilyName());
		}
		mProperties.mWorkingCopy.setFontFamilies(families);
		mDirty = true;
	}

	/**
	 * The working copy has one set of style flags for the whole text, so the list always has
	 * exactly one entry; an empty set means normal style.
	 */
	@Override
	public List<EnumSet<StyleFlags>> getTextStyles() {
		EnumSet<StyleFlags> flags = EnumSet.noneOf(StyleFlags.class);
		if (mProperties.mWorkingCopy.isItalic()) {
			flags.add(StyleFlags.ITALIC);
		}

		if (mProperties.mWorkingCopy.isBold()) {
			flags.add(StyleFlags.BOLD);
		}

		if (mProperties.mWorkingCopy.isUnderlined()) {
			flags.add(StyleFlags.UNDERLINED);
		}

		return new ArrayList<>(Collections.singletonList(flags));
	}

	@Override
	public void setTextStyle(EnumSet<StyleFlags> styles) {
		mProperties.mWorkingCopy.setItalic(styles.contains(StyleFlags.ITALIC));
		mProperties.mWorkingCopy.setBold(styles.contains(StyleFlags.BOLD));
		mProperties.mWorkingCopy.setUnderlined(styles.contains(StyleFlags.UNDERLINED));
		mDirty = true;
	}

	/**
	 * Reloads from the area first, so earlier uncommitted edits are discarded; setText then sets
	 * the text and commits the result through updateText.
	 */
	@Override
	public void resetWithText(String text) {
		mProperties = AreaProperties.fromFormattedText(mTextArea.getFormattedText());
		setText(text);
	}

	/**
	 * When this method is called then the text with the working copy will be set.
	 *
	 * @param text this text will be set in the working copy
	 */
	@Override
	public void updateText(String text) {
		mProperties.mWorkingCopy.setText(text);
		mDirty = true;
		// Text changes are committed right away, while the other setters wait for an explicit
		// invalidate.
		invalidate();
	}

	/**
	 * This method is called when the data of the class needs to be synced back to the mTextArea
	 */
	@Override
	public void invalidate() {
		if (!mDirty) {
			return;
		}

		mProperties.commitFormattedText(mTextArea);
		mDirty = false;
	}

	/**
	 * Margins arrive in tenths of a millimetre and are stored in points; getTextMargins converts
	 * them back with the interface's factor.
	 */
	@Override
	public void setTextMargins(float leftMM10, float topMM10, float rightMM10, float bottomMM10) {
		final float f = 1.0f / Unit.pointTo0_1mm(1.0f); // mm10 to pt
		mProperties.mWorkingCopy.setMarginLeft(leftMM10 * f);
		mProperties.mWorkingCopy.setMarginTop(topMM10 * f);
		mProperties.mWorkingCopy.setMarginRight(rightMM10 * f);
		mProperties.mWorkingCopy.setMarginBottom(bottomMM10 * f);
		mDirty = true;
	}

	/**
	 * Example: a stored margin of 10 pt is returned as 10 / 0.28346458, about 35.28 tenths of a
	 * millimetre.
	 */
	@Override
	public float[] getTextMargins() {
		return new float[]{
				IHtmlTextEditorPPM.pt_to_mm10(mProperties.mWorkingCopy.getMarginLeft()),
				IHtmlTextEditorPPM.pt_to_mm10(mProperties.mWorkingCopy.getMarginTop()),
				IHtmlTextEditorPPM.pt_to_mm10(mProperties.mWorkingCopy.getMarginRight()),
				IHtmlTextEditorPPM.pt_to_mm10(mProperties.mWorkingCopy.getMarginBottom()),
		};
	}

	/**
	 * DIP values are first converted to points, so both DIP and POINT are accepted; any other unit
	 * throws IllegalArgumentException and leaves the working copy and dirty flag unchanged.
	 */
	@Override
	public void setTextSize(float size, Unit type) {
		if (type == Unit.DIP) {
			size = Scalar.dipToPt(size);
			type = Unit.POINT;
		}
		if (type == Unit.POINT) {
			mProperties.mWorkingCopy.setFontSize(size);
		} else {
			throw new IllegalArgumentException("currently only supporting pt, because we are in mcf");
		}
		mDirty = true;
	}

	/**
	 * Only POINT is accepted; getSizes passes its unit on and so throws the same way.
	 */
	@Override
	public float getTextSize(Unit type) {
		if (type == Unit.POINT) {
			return mProperties.mWorkingCopy.getFontSize();
		} else {
			throw new IllegalArgumentException("currently only supporting pt, because we are in mcf");
		}
	}

	/**
	 * One color covers the whole text, so the list holds only getFirstColor().
	 */
	@Override
	public List<Integer> getColors() {
		return new ArrayList<>(Collections.singletonList(getFirstColor()));
	}

	@Override
	public Integer getFirstColor() {
		return mProperties.mWorkingCopy.getTextColor();
	}

	/**
	 * Resolves each stored family name through the font manager and skips names it does not know,
	 * so the result may be shorter than the family list or empty.
	 */
	@Override
	public List<ITypeface> getFonttypes(final FontManager fontManager) {
		final List<ITypeface> typeFaces = new ArrayList<>();
		final List<String> fontFamilies = mProperties.mWorkingCopy.getFontFamilies();
		if (fontFamilies == null || fontFamilies.isEmpty()) {
			return new ArrayList<>();
		}

		for (String familyStr : fontFamilies) {
			final FontFamily family = fontManager.getFontFamily(familyStr);
			if (family == null) {
				continue;
			}
			// The bold flag wins over the stored weight: when set, BOLD_WEIGHT is used, otherwise
			// the weight is looked up by its numeric value; the italic flag picks the italic
			// slant, else upright.
			typeFaces.add(family.getTypeface(
					mProperties.mWorkingCopy.isBold() ?
							FontStyle.Weight.BOLD_WEIGHT :
							FontStyle.Weight.getByValue(mProperties.mWorkingCopy.getFontWeight()),
					mProperties.mWorkingCopy.isItalic() ?
							FontStyle.Slant.ITALIC_SLANT :
							FontStyle.Slant.UPRIGHT_SLANT
			));
		}
		return typeFaces;
	}

	@Override
	public List<Float> getSizes(Unit type) {
		return new ArrayList<>(Collections.singletonList(getTextSize(type)));
	}

	@Override
	public String getText() {
		final String text = mProperties.mWorkingCopy.getText();
		// Missing text reads as empty, which render uses to skip drawing.
		return text == null ? "" : text;
	}

	@Override
	public void setText(String text) {
		updateText(text);
	}

	/**
	 * Stores the mode as its string; getAlignments turns it back with Mode.valueOf.
	 */
	@Override
	public void setAlignment(BlockElement.InlineElementLayouter.Mode mode) {
		mProperties.mWorkingCopy.setAlignment(mode.toString());
		mDirty = true;
	}

	@Override
	public List<Alignment> getAlignments() {
		if (mProperties.mWorkingCopy.getAlignment() == null) {
			return new ArrayList<>();
		}

		final BlockElement.InlineElementLayouter.Mode mode = BlockElement.InlineElementLayouter.Mode.valueOf(mProperties.mWorkingCopy.getAlignment());
		final Alignment alignment = new Alignment();
		alignment.setMode(mode);
		return new ArrayList<>(Collections.singletonList(alignment));
	}

	/**
	 * Returns the working copy's own list, which may be null.
	 */
	@Override
	public List<String> getFontFamilies() {
		return mProperties.mWorkingCopy.getFontFamilies();
	}

	/**
	 * Example: a width of 1000 tenths of a millimetre times 0.28346458 gives about 283.46 pt; the
	 * dot density is divided by the same factor to give dots per point.
	 */
	@Override
	public Bitmap createBitmap(float widthMM10, float heightMM10, float dotsPerMM10) {
		// Same value as the interface's mm10_to_pt_factor.
		final float mm10 = 0.28346458F;
		ImageOutputContext context = new ImageOutputContext(widthMM10 * mm10, heightMM10 * mm10, dotsPerMM10 / mm10, ImageOutputContext.ColorFormat.RGBA);
		try {
			render(context, null);
			return context.createBitmap();
		} finally {
			// The context is closed even when rendering or bitmap creation throws.
			context.close();
		}
	}

	/**
	 * Draws nothing for empty text. A null destRect means the whole output area, from (0, 0) to
	 * the context's width and height.
	 */
	@Override
	public void render(OutputContext outContext, double[] destRect) {
		final String text = getText();
		if (text.isEmpty()) {
			return;
		}

		if (destRect == null){
			destRect = new double[]{0,0,outContext.width(),outContext.height()};
		}

		// The nested try-with-resources closes the Bellerophon first, then the layout properties,
		// then the format.
		try (TextFormat format = createTextFormat(text)) {
			try (BlockLayoutProperties properties = createLayoutProperties()) {
				try (Bellerophon bellerophon = new Bellerophon(outContext)) {
					bellerophon.layout(text, format, destRect, properties);
				}
			}
		} catch (Throwable t) {
			throw new RuntimeException("failed to render", t);
		}

	}

	/**
	 * Returns what Bellerophon.measure yields for the current text and format. Only IOException is
	 * wrapped, so a RuntimeException from createTextFormat passes through unchanged; unlike
	 * render, empty text is not skipped.
	 */
	@Override
	public double[] measure(OutputContext context) {
		try {
			final String text = getText();
			try (TextFormat format = createTextFormat(text)) {
				try (Bellerophon bellerophon = new Bellerophon(context)) {
					return bellerophon.measure(text, format);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("failed to measure text", e);
		}
	}

	/**
	 * Builds the format from the working copy: color as normalized RGBA, size in points, and a
	 * font chain for the given text.
	 */
	private TextFormat createTextFormat(String txt) throws IOException {
		TextFormat format = new TextFormat();

		// Each 0 to 255 channel is divided by 255, e.g. a red of 255 becomes 1.0 and 0 stays 0.0.
		int c = getFirstColor();
		format.setFillColor(new float[]{
				Color.red(c) / 255f,
				Color.green(c) / 255f,
				Color.blue(c) / 255f,
				Color.alpha(c) / 255f});

		float fontSize = getTextSize(Unit.POINT);
		// A size of zero or less is not set, leaving the TextFormat's own size.
		if (fontSize > 0) {
			format.setSize(fontSize);
		}

		// Only the first resolved typeface is used; its unique id and the text go to
		// createFontChainFor.
		List<ITypeface> list = getFonttypes(SkiaGraphics.getInstance().getFontManager());
		if (list == null || list.isEmpty()) {
			throw new RuntimeException("can't render when no typefaces are set");
		}

		FontDatabase fontDatabase = FontDatabase.getInstance();
		format.setFonts(fontDatabase.createFontChainFor(list.get(0).getUniqueId(), txt));

		return format;
	}

	/**
	 * The auto-fit flag and size range come from the area, not from the working copy.
	 */
	private BlockLayoutProperties createLayoutProperties() {
		BlockLayoutProperties properties = new BlockLayoutProperties();

		properties.setAutoFitSize(mTextArea.isAutomaticallyManagedTextSize());
		properties.setAutoFitTextSizes(mTextArea.getMinAutoTextSize(), mTextArea.getMaxAutoTextSize());

		// With no stored alignment, getAlignments() is empty and the properties keep their own
		// default alignment.
		final List<Alignment> alignments = getAlignments();
		// JUSTIFY is laid out like TOP_LEFT; single-side modes center the other axis, e.g. TOP
		// gives horizontal CENTER and vertical START.
		if (!alignments.isEmpty()) switch (alignments.get(0).getMode()) {
			case CENTER:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.CENTER);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.CENTER);
				break;
			case TOP:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.CENTER);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.START);
				break;
			case RIGHT:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.END);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.CENTER);
				break;
			case BOTTOM:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.CENTER);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.END);
				break;
			case LEFT:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.START);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.CENTER);
				break;
			case BOTTOM_LEFT:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.START);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.END);
				break;
			case TOP_LEFT:
			case JUSTIFY:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.START);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.START);
				break;
			case TOP_RIGHT:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.END);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.START);
				break;
			case BOTTOM_RIGHT:
				properties.setHorizontalAlignment(BlockLayoutProperties.Alignment.END);
				properties.setVerticalAlignment(BlockLayoutProperties.Alignment.END);
				break;
		}

		// With auto-fit on, the working copy's margins are ignored and all four sides get the
		// default relative margin of 0.1; otherwise the stored point margins apply.
		if (mTextArea.isAutomaticallyManagedTextSize()) {
			properties.setRelativeMargin(IHtmlEditorPPMDefaults.DEFAULT_RELATIVE_MARGIN, IHtmlEditorPPMDefaults.DEFAULT_RELATIVE_MARGIN,
					IHtmlEditorPPMDefaults.DEFAULT_RELATIVE_MARGIN, IHtmlEditorPPMDefaults.DEFAULT_RELATIVE_MARGIN);
		} else {
			properties.setMargin(mProperties.mWorkingCopy.getMarginLeft(), mProperties.mWorkingCopy.getMarginTop(),
					mProperties.mWorkingCopy.getMarginRight(), mProperties.mWorkingCopy.getMarginBottom());
		}
		return properties;
	}

}
