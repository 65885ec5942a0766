package de.brilaro.android.views;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Finds the font size at which a text fits a box.
 */
public final class UtilTextMeasure
{
	private UtilTextMeasure()
	{
	}

	/** The box and the allowed font sizes (pixels). */
	public static class TextFitParams
	{
		public float maxWidth;
		public float maxHeight;
		public TextPaint paint;
		public float defFontSize;
		public float minFontSize;
		public float maxFontSize;
		private TextUtils.TruncateAt mTruncateAt;

		public void setTruncateAt(final TextUtils.TruncateAt truncateAt)
		{
			mTruncateAt = truncateAt;
		}

		@Override
		public boolean equals(final Object o)
		{
			if (!(o instanceof TextFitParams))
			{
				return false;
			}
			final TextFitParams p = (TextFitParams) o;
			return p.maxWidth == maxWidth && p.maxHeight == maxHeight && p.defFontSize == defFontSize && p.minFontSize == minFontSize
					&& p.maxFontSize == maxFontSize && p.mTruncateAt == mTruncateAt;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(maxWidth, maxHeight, defFontSize, minFontSize, maxFontSize, mTruncateAt);
		}
	}

	/** The text as it fits (maybe shortened) and the paint of the size that fits. */
	public static class TextFit
	{
		public final String text;
		public final TextPaint textPaint;

		TextFit(final String text, final TextPaint textPaint)
		{
			this.text = text;
			this.textPaint = textPaint;
		}
	}

	private static StaticLayout layout(final CharSequence text, final TextPaint paint, final float width)
	{
		return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, (int) width))
				.setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).build();
	}

	private static boolean fits(final String text, final TextPaint paint, final TextFitParams p)
	{
		final StaticLayout l = layout(text, paint, p.maxWidth);
		float widest = 0;
		for (int i = 0; i < l.getLineCount(); i++)
		{
			widest = Math.max(widest, l.getLineWidth(i));
		}
		return l.getHeight() <= p.maxHeight && widest <= p.maxWidth;
	}

	/**
	 * The largest size between minFontSize and maxFontSize (half pixel steps) at which the whole
	 * text fits the box; if none does, the smallest size, with the text shortened at the truncate
	 * position when one is set.
	 *
	 * @return null without text or paint
	 */
	public static TextFit fitText(final String text, final TextFitParams p)
	{
		if (text == null || p.paint == null)
		{
			return null;
		}
		final TextPaint paint = new TextPaint(p.paint);
		float lo = p.minFontSize > 0 ? p.minFontSize : p.defFontSize;
		float hi = p.maxFontSize > 0 ? p.maxFontSize : p.defFontSize;
		paint.setTextSize(lo);
		if (!fits(text, paint, p))
		{
			String shortened = text;
			if (p.mTruncateAt != null)
			{
				final int lines = Math.max(1, (int) (p.maxHeight / Math.max(1f, paint.getFontSpacing())));
				shortened = TextUtils.ellipsize(text, paint, p.maxWidth * lines, p.mTruncateAt).toString();
			}
			return new TextFit(shortened, paint);
		}
		while (hi - lo > 0.5f)
		{
			final float mid = (lo + hi) / 2f;
			paint.setTextSize(mid);
			if (fits(text, paint, p))
			{
				lo = mid;
			}
			else
			{
				hi = mid;
			}
		}
		paint.setTextSize(lo);
		return new TextFit(text, paint);
	}
}
