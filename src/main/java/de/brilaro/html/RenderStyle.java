package de.brilaro.html;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The style of an element of the html text: its font, alignment and margins, parsed from its
 * style attribute on top of the inherited (font and color) declarations of its parent.
 */
public class RenderStyle
{
	private static final String[] INHERITED = { "font-family", "font-size", "font-weight", "font-style", "color", "text-decoration" };

	private final IGraphics mGraphics;
	private final Font mFont;
	private final Alignment mAlignment = new Alignment();
	private final SurroundData mSurroundData = new SurroundData();
	private final Map<String, String> mInherited = new HashMap<>();
	private SimpleCSSInlineParser mCss;
	private Element mElement;

	public RenderStyle(IGraphics graphics)
	{
		mGraphics = graphics;
		mFont = new Font(graphics);
	}

	/**
	 * Takes over the inherited declarations and the alignment of the parent (which may be null).
	 */
	public void inherit(RenderStyle parent)
	{
		if (parent == null || parent.mCss == null)
		{
			return;
		}
		for (String name : INHERITED)
		{
			String value = parent.mCss.getCSSProperties().get(name);
			if (value != null)
			{
				mInherited.put(name, value);
			}
		}
		mAlignment.setMode(parent.mAlignment.getMode());
	}

	public void parse(Element element)
	{
		mElement = element;
		mCss = new SimpleCSSInlineParser(element, mInherited);
		mFont.parse(mCss);
		String align = element.getAttribute("align");
		mAlignment.parse(align.isEmpty() ? mCss.getCSSProperties().get("text-align") : align);
		mSurroundData.margin.left.parse(mCss, "margin-left");
		mSurroundData.margin.top.parse(mCss, "margin-top");
		mSurroundData.margin.right.parse(mCss, "margin-right");
		mSurroundData.margin.bottom.parse(mCss, "margin-bottom");
	}

	/**
	 * Computes the layout sizes of the font and the margins.
	 */
	public void measure(BlockElement.LayoutContext context)
	{
		mFont.getSize().measure(context);
		mSurroundData.margin.left.measure(context);
		mSurroundData.margin.top.measure(context);
		mSurroundData.margin.right.measure(context);
		mSurroundData.margin.bottom.measure(context);
	}

	/**
	 * A paint for the text of this style, as measured.
	 */
	public IPaint createPaint(BlockElement.LayoutContext context)
	{
		IPaint paint = context.getGraphics().createPaint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		if (mFont.getTypeface() != null)
		{
			paint.setTypeface(mFont.getTypeface());
		}
		paint.setTextSize(mFont.getSize().getLayoutSize());
		paint.setColor(mFont.getColor().getColor());
		paint.setUnderlineText(mFont.getTextDecoration().isUnderline());
		return paint;
	}

	public Font getFont()
	{
		return mFont;
	}

	public Alignment getAlignment()
	{
		return mAlignment;
	}

	/**
	 * Sets the alignment and writes it into the element's align attribute.
	 */
	public void setAlignment(BlockElement.InlineElementLayouter.Mode mode)
	{
		mAlignment.setMode(mode);
		if (mElement != null)
		{
			mElement.setAttribute("align", mAlignment.toString());
		}
	}

	public SurroundData getSurroundData()
	{
		return mSurroundData;
	}

	public IGraphics getGraphics()
	{
		return mGraphics;
	}

	/**
	 * The space around an element.
	 */
	public static class SurroundData
	{
		public final Box margin = new Box();
	}

	/**
	 * Lengths for the four sides.
	 */
	public static class Box
	{
		public final Length left = new Length();
		public final Length top = new Length();
		public final Length right = new Length();
		public final Length bottom = new Length();
	}
}
