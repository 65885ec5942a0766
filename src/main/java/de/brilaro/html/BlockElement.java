/*
 * Builds and positions styled text for drawing. InlineTextFactory turns a DOM element's span and
 * text children into a BlockElement whose children are InlineElementWord groups of
 * InlineElementText fragments. Work runs in two passes: measure computes sizes from the paint,
 * then layout places everything inside the margin-reduced box. Inline children are broken into
 * lines and aligned by a Mode, while block children are stacked and then shifted vertically.
 * Positions live in bounds rectangles that move pushes down the whole tree, and long loops check
 * the thread's interrupt flag so a layout can be cancelled.
 */
package de.brilaro.html;

import android.graphics.Paint;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.core.graphics.RectF;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds either inline or block children. The first child's type picks the layouter for the whole
 * list, so every child is expected to be of that same kind.
 */
public class BlockElement implements FormatableElement
{
	/**
	 * May be null; measure and updateBounds then skip their margin handling.
	 */
	protected RenderStyle mRenderStyle;
	/**
	 * Outer box of the block including its margins. It is rebuilt by updateBounds at the end of
	 * layout and shifted in place by move.
	 */
	protected RectF mBounds = new RectF();
	/**
	 * Stored by reference from the constructor and handed out as-is by getChildren, so the caller
	 * and this block share one list.
	 */
	protected List<FormatableElement> mElements;
	protected Element mElement;

	public BlockElement(Element elem, List<FormatableElement> elements, RenderStyle style)
	{
		mElements = elements;
		mRenderStyle = style;
		mElement = elem;
	}

	public void measure(LayoutContext context)
	{
		if (mRenderStyle != null)
		{
			mRenderStyle.measure(context);
		}

		RectF outterBounds = new RectF(context.getCanvasRect());

		if (mRenderStyle != null)
		{
			outterBounds.left += mRenderStyle.getSurroundData().margin.left.getLayoutSize();
			outterBounds.right -= mRenderStyle.getSurroundData().margin.right.getLayoutSize();

			outterBounds.top += mRenderStyle.getSurroundData().margin.top.getLayoutSize();
			outterBounds.bottom -= mRenderStyle.getSurroundData().margin.bottom.getLayoutSize();
		}

		// An empty list takes the block path, and BlockElementLayouter.measure does nothing for
		// zero elements.
		if (mElements.size() > 0 && mElements.get(0) instanceof InlineElement)
		{

			new InlineElementLayouter().measure(context, uncheckedCastList(mElements));

		} else
		{
			new BlockElementLayouter().measure(context, uncheckedCastList(mElements));
		}
	}

	/**
	 * Returns the live list, so changes to it affect the next measure and layout.
	 */
	public List<FormatableElement> getChildren()
	{
		return mElements;
	}


	/**
	 * Bounds become the union of all child bounds grown outward by this block's margins. For
	 * example, children spanning x 10..90 with left and right margins of 5 give 5..95. Seeding
	 * with the first child's bounds keeps the union from starting at the empty rectangle; with no
	 * children the rectangle stays empty apart from the margins.
	 */
	private void updateBounds()
	{
		int len = mElements.size();
		mBounds.setEmpty();
		if (len != 0)
			mBounds.set(mElements.get(0).getBounds());
		for (FormatableElement elem : mElements)
		{
			UtilRectF.enlargeToContain(mBounds, elem.getBounds());
		}
		if (mRenderStyle != null)
		{
			mBounds.left -= mRenderStyle.getSurroundData().margin.left.getLayoutSize();
			mBounds.top -= mRenderStyle.getSurroundData().margin.top.getLayoutSize();
			mBounds.right += mRenderStyle.getSurroundData().margin.right.getLayoutSize();
			mBounds.bottom += mRenderStyle.getSurroundData().margin.bottom.getLayoutSize();
		}
	}

	/**
	 * Shrinks the given box by the margins, lets the matching layouter place the children, and for
	 * block children then repositions them vertically by alignment. It finishes by recomputing
	 * mBounds from the children's final places. Children must already be measured, because line
	 * breaking and stacking read their sizes.
	 */
	public void layout(RectF outterBounds)
	{
		RectF inlineRect = outterBounds;

		if (mRenderStyle != null)
		{
			inlineRect = new RectF(
					outterBounds.left + mRenderStyle.getSurroundData().margin.left.getLayoutSize(),
					outterBounds.top + mRenderStyle.getSurroundData().margin.top.getLayoutSize(),
					outterBounds.right - mRenderStyle.getSurroundData().margin.right.getLayoutSize(),
					outterBounds.bottom - mRenderStyle.getSurroundData().margin.bottom.getLayoutSize()
			);
		}

		if (mElements.size() > 0 && mElements.get(0) instanceof InlineElement)
		{
			List<InlineElement> inlineElements = uncheckedCastList(mElements);
			new InlineElementLayouter().layout(inlineElements, inlineRect, mRenderStyle.getAlignment().getMode());
		} else
		{
			List<BlockElement> blockElements = uncheckedCastList(mElements);
			new BlockElementLayouter().layout(blockElements, inlineRect);


			float remainSpace = 0;
			float currentY = 0;
			float heightSum = 0;

			// JUSTIFY has no case here, so it falls to default and keeps the positions
			// BlockElementLayouter already gave.
			switch (mRenderStyle.getAlignment().getMode())
			{
				case BOTTOM:
				case BOTTOM_LEFT:
				case BOTTOM_RIGHT:

					// The free space goes above the content. For example, inlineRect.top 0, height
					// 200 and a total of 150 give remainSpace 50, so stacking starts at y 50 minus
					// the bottom font overhang.
					heightSum = getTotalHeight(blockElements);
					remainSpace = inlineRect.height() - heightSum;
					currentY = inlineRect.top + remainSpace - getLineOuterFontMarginBottom();

					for (BlockElement elem : blockElements)
					{
						RectF bounds = elem.getBounds();
						// Each child is first moved so that its top is at 0, then shifted to
						// currentY. Since currentY includes inlineRect.top, the final position is
						// relative to the box.
						elem.move(0, -bounds.top);
						elem.move(0, currentY);
						// Each step adds both margins of the child, while getTotalHeight leaves
						// out the outer margins of the first and last child.
						currentY += elem.getHeight() + elem.getMarginTop() + elem.getMarginBottom();
					}
					break;


				case LEFT:
				case CENTER:
				case RIGHT:

					heightSum = getTotalHeight(blockElements);
					remainSpace = inlineRect.height() - heightSum;
					// The start is moved by the top font overhang minus the bottom one, then by
					// half the free space. For example, height 200 and total 120 give remainSpace
					// 80, which adds 40.
					currentY = inlineRect.top + getLineOuterFontMarginTop() - getLineOuterFontMarginBottom();

					currentY += (remainSpace / 2);

					for (BlockElement elem : blockElements)
					{
						RectF bounds = elem.getBounds();
						elem.move(0, -bounds.top);
						elem.move(0, currentY);
						currentY += elem.getHeight() + elem.getMarginTop() + elem.getMarginBottom();
					}
					break;

				case TOP:
				case TOP_LEFT:
				case TOP_RIGHT:

					// Top modes keep the stacked positions. They only push the whole block, with
					// every descendant through move, down by the top font overhang.
					this.move(0, getLineOuterFontMarginTop());
					break;

				default:
					break;
			}
		}

		// Must run after the child moves above so mBounds matches their final positions.
		updateBounds();
	}

	/**
	 * Adds heights plus only the inner margins: the first child adds its bottom margin, the last
	 * its top, and middle ones both. A single child adds just its height, and an empty list gives
	 * 0. For example, three children of height 10 with top margin 2 and bottom margin 3 give 13 +
	 * 15 + 12 = 40.
	 */
	private float getTotalHeight(List<BlockElement> blockElements)
	{
		float heightSum = 0;

		for (int cnt = 0; cnt < blockElements.size(); cnt++)
		{
			BlockElement elem = blockElements.get(cnt);

			if (blockElements.size() == 1)
				heightSum += elem.getHeight();
			else
			{
				if (cnt == 0)
					heightSum += elem.getMarginBottom() + elem.getHeight();
				else
				{
					if (cnt == blockElements.size() - 1)
					{
						heightSum += elem.getMarginTop() + elem.getHeight() ;
					} else
						heightSum += elem.getMarginTop() + elem.getMarginBottom() + elem.getHeight();
				}
			}
		}

		return heightSum;
	}

	/**
	 * Taken from mBounds, so it includes this block's margins and is only meaningful after layout
	 * has run updateBounds.
	 */
	public float getHeight()
	{
		return mBounds.height();
	}

	/**
	 * Delegates to the first child, so at least one child is required or the list access throws.
	 */
	@Override
	public float getMarginTop()
	{
		return mElements.get(0).getMarginTop();
	}

	/**
	 * Delegates to the last child; it has the same non-empty requirement.
	 */
	@Override
	public float getMarginBottom()
	{
		return mElements.get(mElements.size() - 1).getMarginBottom();
	}

	@Override
	public RectF getBounds()
	{
		return mBounds;
	}

	/**
	 * Shifts this block's bounds and recursively every child, so the tree stays consistent without
	 * a new layout.
	 */
	@Override
	public void move(float dx, float dy)
	{
		mBounds.left += dx;
		mBounds.right += dx;
		mBounds.top += dy;
		mBounds.bottom += dy;

		int len = mElements.size();
		for (int i = 0; i < len; i++)
		{
			mElements.get(i).move(dx, dy);
		}
	}

	public RenderStyle getRenderStyle()
	{
		return mRenderStyle;
	}

	/**
	 * Follows the first child down the tree to an inline element, whose value
	 * InlineElementLayouter.setLineOuterFontMargins stores during layout. Empty blocks and unknown
	 * child kinds give 0.
	 */
	public float getLineOuterFontMarginTop()
	{
		if (mElements.isEmpty())
		{
			return 0f;
		}
		FormatableElement e = mElements.get(0);
		if (e instanceof InlineElement)
		{
			return ((InlineElement) e).getLineOuterFontMarginTop();
		} else if (e instanceof BlockElement)
		{
			return ((BlockElement) e).getLineOuterFontMarginTop();
		} else
		{
			return 0f;
		}
	}

	/**
	 * Same walk as the top variant, but down the last child, so it reports the bottom overhang of
	 * the final line.
	 */
	public float getLineOuterFontMarginBottom()
	{
		if (mElements.isEmpty())
		{
			return 0f;
		}
		FormatableElement e = mElements.get(mElements.size() - 1);
		if (e instanceof InlineElement)
		{
			return ((InlineElement) e).getLineOuterFontMarginBottom();
		} else if (e instanceof BlockElement)
		{
			return ((BlockElement) e).getLineOuterFontMarginBottom();
		} else
		{
			return 0f;
		}
	}

	/**
	 * Returns the same list instance typed differently without checking anything, so a wrong
	 * element type only shows when an element is read and cast.
	 */
	private static <T> List<T> uncheckedCastList(List<?> list)
	{
		return (List<T>) list;
	}

	/**
	 * Base for line content. measure sets width and height, and the layouter sets the origin
	 * through setOriginX and setOriginY. bounds holds the absolute box.
	 */
	public static abstract class InlineElement implements FormatableElement
	{
		/**
		 * Top-left corner of the element in absolute coordinates. The base setters only store it;
		 * subclasses also rebuild bounds.
		 */
		protected float originX;
		protected float originY;
		protected float width;
		protected float height;

		protected float marginTop;
		protected float marginBottom;

		protected float marginLeft;
		protected float marginRight;

		/**
		 * Cleared by postTextLines for whitespace words at a line's edge, and set back to true by
		 * resetLines at the start of every inline layout. The horizontal aligners skip hidden
		 * elements, so they take no room.
		 */
		protected boolean visible = true;
		protected RectF bounds = new RectF();

		/**
		 * Vertical font extent relative to the element's own top, which may reach outside
		 * 0..height. InlineElementText.measure sets only top and bottom.
		 */
		protected RectF relativeOuterFontBounds = new RectF();
		/**
		 * How far the line's font extent sticks out beyond its element boxes.
		 * setLineOuterFontMargins gives the same value to every element of a line.
		 */
		protected float lineOuterFontMarginTop;
		protected float lineOuterFontMarginBottom;

		public float getWidth()
		{
			return width;
		}

		public float getHeight()
		{
			return height;
		}

		public boolean isVisible()
		{
			return visible;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		public void setOriginX(float originX)
		{
			this.originX = originX;
		}

		public void setOriginY(float originY)
		{
			this.originY = originY;
		}

		@Override
		public float getMarginTop()
		{
			return marginTop;
		}

		@Override
		public float getMarginBottom()
		{
			return marginBottom;
		}

		public float getMarginLeft()
		{
			return marginLeft;
		}

		public float getMarginRight()
		{
			return marginRight;
		}

		/**
		 * Takes the margins in left, top, right, bottom order, which differs from the field order.
		 */
		public void setMargins(float marginLeft, float marginTop, float marginRight, float marginBottom)
		{
			this.marginTop = marginTop;
			this.marginLeft = marginLeft;
			this.marginRight = marginRight;
			this.marginBottom = marginBottom;
		}

		public abstract void measure(LayoutContext context);

		public RectF getBounds()
		{
			return bounds;
		}

		/**
		 * Returns a copy of bounds moved so the origin becomes 0,0. For a text fragment at origin
		 * 30,50 with size 50 by 20, bounds 30,50,80,70 become 0,0,50,20.
		 */
		public RectF getRelativeBounds()
		{
			RectF r = new RectF(bounds);
			r.offset(-originX, -originY);
			return r;
		}

		public float getLineOuterFontMarginTop()
		{
			return lineOuterFontMarginTop;
		}

		public void setLineOuterFontMarginTop(float lineOuterFontMarginTop)
		{
			this.lineOuterFontMarginTop = lineOuterFontMarginTop;
		}

		public float getLineOuterFontMarginBottom()
		{
			return lineOuterFontMarginBottom;
		}

		public void setLineOuterFontMarginBottom(float lineOuterFontMarginBottom)
		{
			this.lineOuterFontMarginBottom = lineOuterFontMarginBottom;
		}

		/**
		 * Bounds and origin move together, so getRelativeBounds gives the same result after a
		 * move.
		 */
		@Override
		public void move(float dx, float dy)
		{
			bounds.offset(dx, dy);
			originX += dx;
			originY += dy;
		}
	}


	/**
	 * Supplied by the caller. It converts units such as points to pixels, gives the canvas
	 * rectangle, and gives the graphics used to create styles.
	 */
	public interface LayoutContext
	{
		float convert(float value, Unit from, Unit to);

		RectF getCanvasRect();

		IGraphics getGraphics();
	}


	/**
	 * One run of text drawn with a single style and paint; getType reports 0.
	 */
	public static class InlineElementText extends InlineElement
	{

		protected RenderStyle renderStyle;
		/**
		 * Distance from the element's top edge down to the text baseline, set by measure.
		 */
		protected float baselineOffsetY = 0f;
		protected String text;
		protected IPaint paint;

		/**
		 * Used only by split, which copies paint and style into new fragments so the style is not
		 * measured again.
		 */
		private InlineElementText()
		{
		}


		/**
		 * Measures the style and creates the paint once. With a null style the paint stays null,
		 * so measure yields a zero size.
		 */
		public InlineElementText(LayoutContext layoutContext, String text, RenderStyle style)
		{
			this.text = text;
			this.renderStyle = style;
			if (style != null)
			{
				this.renderStyle.measure(layoutContext);
				paint = style.createPaint(layoutContext);
			}
		}

		/**
		 * Bounds are rebuilt from the new origin and the measured size, so measure must run first
		 * or the box has no extent.
		 */
		@Override
		public void setOriginX(float originX)
		{
			super.setOriginX(originX);
			updateBounds();
		}

		@Override
		public void setOriginY(float originY)
		{
			super.setOriginY(originY);
			updateBounds();
		}

		private void updateBounds()
		{
			bounds.set(originX, originY, originX + width, originY + height);
		}

		public String getText()
		{
			return text;
		}

		/**
		 * Width comes from the paint. Height is the text size plus the top and bottom margins, and
		 * the baseline sits one descent above the bottom. For example, size 20, margins 2 and
		 * descent 5 give height 24 and baseline 19; font metrics top -21 and bottom 6 then give
		 * outer font bounds -2..25.
		 */
		@Override
		public void measure(LayoutContext parentSize)
		{
			// Null or empty text, or a missing paint, gives a zero size and returns before bounds
			// are touched.
			if (text == null || text.length() == 0 || paint == null)
			{
				width = 0;
				height = 0;
				return;
			}

			width = paint.measureText(text);
			height = marginTop + paint.getTextSize() + marginBottom;
			baselineOffsetY = height - paint.descent();
			Paint.FontMetrics fontMetrics = paint.getTextFontMetrics(text);
			relativeOuterFontBounds.top = baselineOffsetY + fontMetrics.top;
			relativeOuterFontBounds.bottom = baselineOffsetY + fontMetrics.bottom;
			updateBounds();
		}

		/**
		 * True only for text that is exactly one space character; longer runs of spaces or other
		 * blanks do not count.
		 */
		public boolean isWhitespace()
		{
			if (text != null && text.length() == 1 && text.charAt(0) == ' ')
				return true;
			return false;
		}

		/**
		 * Cuts the text at every space into word fragments and separate single-space fragments
		 * that share this paint and style. "a b" becomes "a", " ", "b". Consecutive spaces leave
		 * empty-text fragments in between, for example "a  b" gives "a", " ", "", " ", "b". Text
		 * without a space, or empty text, returns a list holding this same object.
		 */
		public List<InlineElementText> split()
		{
			if (text == null || text.length() == 0)
			{
				ArrayList<InlineElementText> result = new ArrayList<>(1);
				result.add(this);
				return result;
			}

			if (text.contains(" "))
			{

				ArrayList<InlineElementText> result = new ArrayList<>();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text.length(); i++)
				{
					char ch = text.charAt(i);
					if (ch == ' ')
					{
						String s = sb.toString();
						sb.setLength(0);
						InlineElementText fs = new InlineElementText();
						fs.text = s;
						fs.paint = paint;
						fs.renderStyle = this.renderStyle;
						result.add(fs);

						fs = new InlineElementText();
						fs.text = " ";
						fs.paint = paint;
						fs.renderStyle = this.renderStyle;
						result.add(fs);
					} else
					{
						sb.append(ch);
					}
				}
				if (sb.length() > 0)
				{
					String s = sb.toString();
					sb.setLength(0);
					InlineElementText fs = new InlineElementText();
					fs.text = s;
					fs.paint = paint;
					fs.renderStyle = this.renderStyle;
					result.add(fs);
				}


				return result;
			}

			ArrayList<InlineElementText> result = new ArrayList<>(1);
			result.add(this);
			return result;
		}

		@Override
		public String toString()
		{
			return "InlineElementText [text=" + text + ", originX=" + originX + ", originY=" + originY + ", height=" + height + ", width=" + width + "]";
		}

		public RenderStyle getRenderStyle()
		{
			return renderStyle;
		}

		@Override
		public int getType()
		{
			return 0;
		}
	}

	public static class InlineElementWord extends InlineElement
	{
		private ArrayList<InlineElementText> textElements;

		/**
		 * Largest style font size among the fragments, 0 for an empty word. The factory treats the
		 * value as points when it derives word margins.
		 */
		public float getLargestFontSizeInPT()
		{
			final int size = textElements.size();

			float largestFontSize = 0;

			for (int cnt = 0; cnt < size; cnt++)
			{
				float fontSize = textElements.get(cnt).renderStyle.getFont().getSize().getValue();

				if (largestFontSize < fontSize)
					largestFontSize = fontSize;
			}

			return largestFontSize;
		}

		/**
		 * Keeps the given list itself; later appends go into it.
		 */
		public InlineElementWord(ArrayList<InlineElementText> textElements)
		{
			this.textElements = textElements;
		}


		public InlineElementWord()
		{
			this.textElements = new ArrayList<>();
		}


		public void append(InlineElementText elem)
		{
			textElements.add(elem);
		}

		/**
		 * Places the fragments left to right from the word's origin, each advancing by its margins
		 * and width. For example, widths 10 and 15 at origin 100 put the fragments at 100 and 110.
		 */
		@Override
		public void setOriginX(float originX)
		{
			super.setOriginX(originX);


			float absX = originX;
			for (int i = 0; i < textElements.size(); i++)
			{
				final InlineElementText t = textElements.get(i);
				t.setOriginX(absX);
				absX += t.getMarginLeft() + t.getWidth() + t.getMarginRight();
			}

			updateBounds();
		}

		/**
		 * Lines up each fragment's bottom with the word's bottom, so smaller text rests on the
		 * same edge. For example, word origin 50 and height 24 put an 18-high fragment at 56.
		 */
		@Override
		public void setOriginY(float originY)
		{
			super.setOriginY(originY);

			for (int i = 0; i < textElements.size(); i++)
			{
				final InlineElementText t = textElements.get(i);
				float baseLine = originY + height;
				t.setOriginY(baseLine - t.height);
			}

			updateBounds();
		}

		/**
		 * Word height is the tallest fragment and width is the sum of all fragment widths with
		 * margins. The outer font bounds become the union of the fragments' bounds.
		 */
		@Override
		public void measure(LayoutContext context)
		{
			relativeOuterFontBounds.setEmpty();

			width = 0;
			height = 0;

			for (int i = 0; i < textElements.size(); i++)
			{

				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				final InlineElementText t = textElements.get(i);
				t.measure(context);
				UtilRectF.enlargeToContain(relativeOuterFontBounds, t.relativeOuterFontBounds);

				if (height < t.getHeight())
					height = t.getHeight();

				width += t.getMarginLeft() + t.getWidth() + t.getMarginRight();
			}
			updateBounds();
		}

		/**
		 * Union of the fragment bounds, so it only reflects positions after the fragment origins
		 * have been set.
		 */
		private void updateBounds()
		{
			final int size = textElements.size();
			if (size == 0)
			{
				bounds.setEmpty();
				return;
			}


			bounds.set(textElements.get(0).getBounds());
			for (int i = 1; i < size; i++)
			{
				InlineElementText el = textElements.get(i);
				UtilRectF.enlargeToContain(bounds, el.getBounds());
			}

		}

		public boolean isEmpty()
		{
			return textElements.size() == 0;
		}

		/**
		 * True for the separator words that the factory builds from one single-space fragment.
		 */
		public boolean isWhiteSpace()
		{
			if ((textElements.size() == 1) && textElements.get(0).isWhitespace())
				return true;
			return false;
		}


		@Override
		public String toString()
		{
			String s = "";
			for (InlineElementText text : textElements)
			{
				s += text.text;
			}
			return s;
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public List<InlineElementText> getTextFragments()
		{
			return textElements;
		}

		/**
		 * Moves the word's own bounds and origin, then each fragment, so later bounds rebuilding
		 * from fragments still agrees.
		 */
		@Override
		public void move(float dx, float dy)
		{
			super.move(dx, dy);

			int len = textElements.size();
			for (int i = 0; i < len; i++)
			{
				FormatableElement element = textElements.get(i);
				element.move(dx, dy);
			}
		}

		@Override
		public int getType()
		{
			return 1;
		}
	}


	public static class InlineElementLayouter
	{
		public void measure(LayoutContext context, List<InlineElement> elements)
		{
			int len = elements.size();

			for (int i = 0; i < len; i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				InlineElement elem = elements.get(i);
				elem.measure(context);
			}
		}

		public enum Mode
		{
			TOP_LEFT,
			TOP,
			TOP_RIGHT,
			JUSTIFY,
			LEFT,
			CENTER,
			RIGHT,
			BOTTOM_LEFT,
			BOTTOM,
			BOTTOM_RIGHT
		}

		/**
		 * Breaks elements into lines and places them horizontally by the mode's alignment, then
		 * vertically. LEFT, CENTER and RIGHT center the lines in the box, TOP modes and JUSTIFY
		 * stack them from the top, and BOTTOM modes stack them from the bottom. Afterwards each
		 * line gets its font overhang margins.
		 */
		public void layout(List<InlineElement> elements, RectF bounds, Mode mode)
		{
			// Visibility must be restored before postTextLines runs again, so a space hidden at a
			// line edge under an earlier width can reappear.
			resetLines(elements);

			ArrayList<ArrayList<InlineElement>> lines = new ArrayList<ArrayList<InlineElement>>();

			switch (mode)
			{
				case LEFT:
					lines = alignLeftHorizontal(elements, bounds);
					alignCenterVertical(lines, bounds);
					break;

				case CENTER:
					lines = alignCenterHorizontal(elements, bounds);
					alignCenterVertical(lines, bounds);
					break;

				case RIGHT:
					lines = alignRightHorizontal(elements, bounds);
					alignCenterVertical(lines, bounds);
					break;

				case JUSTIFY:
					lines = alignJustify(elements, bounds);
					alignTopToBottom(lines, bounds);
					break;

				case BOTTOM_LEFT:
					lines = alignLeftHorizontal(elements, bounds);
					alignBottomToTop(lines, bounds);
					break;

				case BOTTOM:
					lines = alignCenterHorizontal(elements, bounds);
					alignBottomToTop(lines, bounds);
					break;

				case BOTTOM_RIGHT:
					lines = alignRightHorizontal(elements, bounds);
					alignBottomToTop(lines, bounds);
					break;

				case TOP_LEFT:
					lines = alignLeftHorizontal(elements, bounds);
					alignTopToBottom(lines, bounds);
					break;

				case TOP:
					lines = alignCenterHorizontal(elements, bounds);
					alignTopToBottom(lines, bounds);
					break;

				case TOP_RIGHT:
					lines = alignRightHorizontal(elements, bounds);
					alignTopToBottom(lines, bounds);
					break;																		
			}

			for (List<InlineElement> line : lines)
			{
				setLineOuterFontMargins(line);
			}
		}

		/**
		 * Compares the union of the elements' font extents with the union of their boxes, both
		 * relative to each element's origin. Only overhangs count, and negative values clamp to 0.
		 * For example, a font top of -3 against a box top of 0 gives a top margin of 3.
		 */
		private void setLineOuterFontMargins(List<InlineElement> lineElements)
		{
			RectF boundsOfText = new RectF();
			RectF boundsOfObserver = new RectF();
			for (InlineElement e : lineElements)
			{
				UtilRectF.enlargeToContain(boundsOfText, e.relativeOuterFontBounds);
				UtilRectF.enlargeToContain(boundsOfObserver, e.getRelativeBounds());
			}

			float topMargin = boundsOfText.top - boundsOfObserver.top;
			float bottomMargin = boundsOfText.bottom - boundsOfObserver.bottom;
			topMargin = Math.max(0f, -topMargin);
			bottomMargin = Math.max(0f, bottomMargin);

			for (InlineElement e : lineElements)
			{
				e.setLineOuterFontMarginTop(topMargin);
				e.setLineOuterFontMarginBottom(bottomMargin);
			}
		}

		/**
		 * Greedy line filling: each element's width with margins is added, and the element opens a
		 * new line once the running x passes the right edge. With a box of width 100, widths 40,
		 * 30 and 50 give lines [40, 30] and [50]. The last line is always added, so empty input
		 * yields one empty line.
		 */
		private ArrayList<ArrayList<InlineElement>> createLines(List<InlineElement> elements,
																RectF bounds)
		{
			ArrayList<ArrayList<InlineElement>> lines = new ArrayList<ArrayList<InlineElement>>();
			int len = elements.size();
			float x = bounds.left;
			float right = bounds.right;
			ArrayList<InlineElement> lineList = new ArrayList<InlineElement>();

			for (int i = 0; i < len; i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				InlineElement elem = elements.get(i);
				float elemWidth = elem.getMarginLeft() + elem.getWidth() + elem.getMarginRight();
				x += elemWidth;
				if (x <= right)
				{
					lineList.add(elem);
				} else
				{
					lines.add(lineList);
					lineList = new ArrayList<InlineElement>();
					lineList.add(elem);
					x = bounds.left + elemWidth;
				}
			}
			lines.add(lineList);

			return lines;
		}

		/**
		 * Hides whitespace words at the first or last position of each line, so alignment gives
		 * them no room. Type 1 identifies InlineElementWord.
		 */
		private void postTextLines(ArrayList<ArrayList<InlineElement>> lines)
		{
			for (int cnt = 0; cnt < lines.size(); cnt++)
			{
				final ArrayList<InlineElement> line = lines.get(cnt);
				final int sz = line.size() - 1;

				for (int j = 0; j < line.size(); j++)
				{
					FormatableElement element = line.get(j);
					if (j == sz || j == 0)
					{
						if (element.getType() == 1)
						{
							final InlineElementWord word = (InlineElementWord) element;
							if (word.isWhiteSpace())
							{
								word.setVisible(false);
							}
						}
					}
				}
			}

		}

		private void resetLines(List<InlineElement> elements)
		{
			int len = elements.size();
			for (int i = 0; i < len; i++)
			{
				InlineElement element = elements.get(i);
				element.setVisible(true);
			}
		}

		/**
		 * Each line is as tall as its tallest element with margins, and shorter elements are
		 * bottom-aligned within it. For example, heights 20 and 14 put the second element 6 lower.
		 */
		private void alignTopToBottom(ArrayList<ArrayList<InlineElement>> lines, RectF bounds)
		{
			float y = bounds.top;
			for (int i = 0; i < lines.size(); i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				ArrayList<InlineElement> line = lines.get(i);
				float greatestHeight = 0;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					if (greatestHeight < elemHeight)
					{
						greatestHeight = elemHeight;
					}
				}
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					element.setOriginY(y + (greatestHeight - elemHeight));
				}
				y += greatestHeight;
			}
		}

		/**
		 * Works from the last line upward from the bottom edge, bottom-aligning each element at
		 * the current y.
		 */
		private void alignBottomToTop(ArrayList<ArrayList<InlineElement>> lines, RectF bounds)
		{
			float y = bounds.bottom;
			for (int i = lines.size() - 1; i >= 0; i--)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				ArrayList<InlineElement> line = lines.get(i);
				float greatestHeight = 0;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					if (greatestHeight < elemHeight)
					{
						greatestHeight = elemHeight;
					}
				}
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					element.setOriginY(y - elemHeight);
				}
				y -= greatestHeight;
			}
		}

		/**
		 * First sums the line heights, then starts at half the leftover space. For example, a box
		 * 100 high with two 20-high lines starts 30 below the top; each line is then filled like
		 * alignTopToBottom.
		 */
		private void alignCenterVertical(ArrayList<ArrayList<InlineElement>> lines, RectF bounds)
		{
			float totalHeight = bounds.height();
			int totalLineHeight = 0;
			for (int i = 0; i < lines.size(); i++)
			{
				ArrayList<InlineElement> line = lines.get(i);
				float greatestHeight = 0;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					if (greatestHeight < elemHeight)
					{
						greatestHeight = elemHeight;
					}
				}
				totalLineHeight += greatestHeight;

			}

			float y = bounds.top + (totalHeight - totalLineHeight) / 2f;

			for (int i = 0; i < lines.size(); i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				ArrayList<InlineElement> line = lines.get(i);
				float greatestHeight = 0;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					if (greatestHeight < elemHeight)
					{
						greatestHeight = elemHeight;
					}
				}
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					float elemHeight = element.getMarginTop() + element.getHeight() + element.getMarginBottom();
					element.setOriginY(y + (greatestHeight - elemHeight));
				}
				y += greatestHeight;
			}
		}

		/**
		 * Places visible elements from the left edge; hidden ones are skipped and leave no gap.
		 */
		private ArrayList<ArrayList<InlineElement>> alignLeftHorizontal(List<InlineElement> elements, RectF bounds)
		{

			ArrayList<ArrayList<InlineElement>> lines = createLines(elements, bounds);
			postTextLines(lines);
			for (int i = 0; i < lines.size(); i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				float x = bounds.left;
				ArrayList<InlineElement> line = lines.get(i);
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					if (element.isVisible())
					{
						element.setOriginX(x + element.getMarginLeft());
						x += element.getMarginLeft() + element.getWidth() + element.getMarginRight();
					}
				}
			}

			return lines;
		}

		/**
		 * Walks each line backward from the right edge, so the last visible element ends flush
		 * right.
		 */
		private ArrayList<ArrayList<InlineElement>> alignRightHorizontal(List<InlineElement> elements, RectF bounds)
		{

			ArrayList<ArrayList<InlineElement>> lines = createLines(elements, bounds);
			postTextLines(lines);
			for (int i = 0; i < lines.size(); i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				float right = bounds.right;
				ArrayList<InlineElement> line = lines.get(i);
				for (int j = line.size() - 1; j >= 0; j--)
				{
					InlineElement element = line.get(j);
					if (element.isVisible())
					{
						element.setOriginX(right - element.getMarginRight() - element.getWidth());
						right -= element.getMarginLeft() + element.getWidth() + element.getMarginRight();
					}
				}
			}
			return lines;
		}

		/**
		 * Justified lines start at the left edge and spread the leftover width into the gaps,
		 * skipping hidden elements.
		 */
		private ArrayList<ArrayList<InlineElement>> alignJustify(List<InlineElement> elements, RectF bounds)
		{
			float boundWidth = bounds.width();
			ArrayList<ArrayList<InlineElement>> lines = createLines(elements, bounds);
			postTextLines(lines);
			for (int i = 0; i < lines.size(); i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				ArrayList<InlineElement> line = lines.get(i);
				float totalWidth = 0;
				// Hidden elements are counted so they do not add gaps in the spacing division.
				int invisibleElements = 0;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					if (element.isVisible() == false)
					{
						invisibleElements++;
						continue;
					}
					totalWidth += element.getMarginLeft() + element.getWidth() + element.getMarginRight();
				}
				float freeWidth = boundWidth - totalWidth;
				// The leftover width is spread across the gaps between visible elements. A line
				// with one visible element, or the last line, gets no spacing. For example, with
				// width 100 and three elements totalling 70, each gap is 15.
				float freeSpacing = (i < lines.size() - 1 && (line.size() - 1 - invisibleElements) > 0) ? freeWidth / (line.size() - 1 - invisibleElements) : 0;
				float x = bounds.left;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					if (element.isVisible())
					{
						element.setOriginX(x + element.getMarginLeft());
						x += element.getMarginLeft() + element.getWidth() + element.getMarginRight() + freeSpacing;
					}
				}

			}
			return lines;
		}

		/**
		 * Centers each line using only its visible width. For example, a box 100 wide with 60 of
		 * content starts at left plus 20.
		 */
		private ArrayList<ArrayList<InlineElement>> alignCenterHorizontal(List<InlineElement> elements, RectF bounds)
		{
			float boundWidth = bounds.width();

			ArrayList<ArrayList<InlineElement>> lines = createLines(elements, bounds);
			postTextLines(lines);
			for (int i = 0; i < lines.size(); i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedRuntimeException();
				}

				ArrayList<InlineElement> line = lines.get(i);
				float totalWidth = 0;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					if (element.isVisible())
						totalWidth += element.getMarginLeft() + element.getWidth() + element.getMarginRight();
				}
				float x = bounds.left + (boundWidth - totalWidth) / 2f;
				for (int j = 0; j < line.size(); j++)
				{
					InlineElement element = line.get(j);
					if (element.isVisible())
					{
						element.setOriginX(x + element.getMarginLeft());
						x += element.getMarginLeft() + element.getWidth() + element.getMarginRight();
					}
				}

			}
			return lines;
		}
	}


	public static class InlineTextFactory
	{
		/**
		 * Only span, compared case-insensitively, counts as inline; createBlockFromTag ignores
		 * other child elements.
		 */
		public boolean isInlineElement(org.w3c.dom.Element elem)
		{
			final String name = elem.getNodeName().toLowerCase();
			if (name.equals("span"))
				return true;
			return false;
		}

		/**
		 * The new style inherits the parent style and is then overridden by the span's own data.
		 * It returns null for anything that is not a span.
		 */
		public InlineElementText createFromTag(LayoutContext context, Element elem, RenderStyle style)
		{
			if (!isInlineElement(elem))
			{
				return null;
			}

			RenderStyle newStyle = new RenderStyle(context.getGraphics());
			newStyle.inherit(style);
			newStyle.parse(elem);

			String text = XMLHelper.getTextContent(elem);
			return new InlineElementText(context, text, newStyle);
		}

		/**
		 * Turns an element's direct children into one block of words. A null element throws
		 * IllegalArgumentException.
		 */
		public BlockElement createBlockFromTag(LayoutContext context, Element elem, RenderStyle style)
		{
			if (elem == null)
			{
				throw new IllegalArgumentException("elem is null");
			}

			ArrayList<InlineElementText> params = new ArrayList<>();

			RenderStyle newStyle = new RenderStyle(context.getGraphics());
			newStyle.inherit(style);
			newStyle.parse(elem);

			// Only span elements and text nodes are used; all other node types fall through the
			// switch and are dropped.
			NodeList children = elem.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node c = children.item(i);
				switch (c.getNodeType())
				{
					case Node.ELEMENT_NODE:
					{
						InlineElementText ch = createFromTag(context, (Element) c, newStyle);
						if (ch != null)
							params.add(ch);
					}
					break;

					case Node.TEXT_NODE:
					{
						String text = ((Text) c).getData();
						params.add(new InlineElementText(context, text, newStyle));
					}
					break;
				}
			}


			{
				// Splits every fragment, then joins consecutive non-space fragments into one word,
				// so "foo" followed directly by a span "bar" becomes one word with two styles.
				// Each single space becomes its own word, so "a b" gives words a, space, b.
				LinkedList<InlineElementText> fragments = new LinkedList<>();
				for (int i = 0; i < params.size(); i++)
				{
					fragments.addAll(params.get(i).split());
				}
				ArrayList<FormatableElement> flow = new ArrayList<>();
				InlineElementWord word = new InlineElementWord();
				while (fragments.size() > 0)
				{
					InlineElementText f = fragments.removeFirst();
					if (f.isWhitespace() == false)
					{
						word.append(f);
					} else
					{
						if (word.isEmpty() == false)
							flow.add(word);
						word = new InlineElementWord();
						word.append(f);
						flow.add(word);
						word = new InlineElementWord();
					}
				}
				if (word.isEmpty() == false)
					flow.add(word);

				// With no content a one-space word is added, which keeps the block non-empty for
				// the margin getters that read the first and last child.
				if (flow.size() == 0)
				{
					ArrayList<InlineElementText> textElements = new ArrayList<>(0);
					textElements.add(new InlineElementText(context, " ", newStyle));
					flow.add(new InlineElementWord(textElements));
				}

				for (int i = 0; i < flow.size(); i++)
				{
					// Each word gets 20 percent of its largest font size, converted from points to
					// pixels, split evenly above and below. For example, 10 pt gives 2 pt in
					// total, 1 pt on each side.
					float marginTopPT = context.convert(((InlineElementWord) flow.get(i)).getLargestFontSizeInPT() * 0.2f, Unit.POINT, Unit.PIXEL);
					((InlineElementWord) flow.get(i)).setMargins(0, marginTopPT / 2f, 0, marginTopPT / 2f);
				}

				// The block holds words directly, so its measure and layout take the inline path.
				return new BlockElement(elem, flow, newStyle);
			}

		}
	}


	public static class BlockElementLayouter
	{
		/**
		 * Lays each child out in a copy of the box that moves down by the previous child's height
		 * and both margins, so the caller's rectangle is never changed. For example, a child 30
		 * high with margins 2 and 3 starts the next one 35 lower.
		 */
		public void layout(List<BlockElement> elements, RectF bounds)
		{
			int len = elements.size();
			RectF subBounds = new RectF(bounds);
			for (int i = 0; i < len; i++)
			{
				BlockElement elem = elements.get(i);
				elem.layout(subBounds);
				subBounds.offset(0, elem.getHeight() + elem.getMarginTop() + elem.getMarginBottom());
			}
		}

		public void measure(LayoutContext context, List<BlockElement> elements)
		{
			int len = elements.size();
			for (int i = 0; i < len; i++)
			{
				BlockElement elem = elements.get(i);
				elem.measure(context);
			}
		}
	}


	/**
	 * Type code 2 marks blocks, next to 0 for text fragments and 1 for words.
	 */
	@Override
	public int getType()
	{
		return 2;
	}
}
