/*
 * Draws an icon centred at the top and a wrapped, centred label below it. The measured width is
 * the larger of the fixed width and the icon width, and the height is the icon plus the label. The
 * label layout is built lazily and cached; setters that change its text or size drop the cache and
 * request a new layout. The pressed look is chosen again on every draw.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * A button of an icon above a label: the label is wrapped to a fixed width and cut after a number
 * of lines. Icon and label take their pressed look while the view is pressed, or kept pressed.
 */
public class ViewIconTextFixedWidth extends View
{
	/**
	 * The pressed icon may be null, in which case the enabled icon is drawn in both states; only
	 * the enabled icon counts when measuring.
	 */
	protected Bitmap mIconEnabled;
	protected Bitmap mIconPressed;
	private final int mFixedWidth;
	/**
	 * Values below 1 are treated as one line.
	 */
	private final int mLabelLines;
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mIconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private CharSequence mText = "";
	private int mTextColor = 0xFF000000;
	private int mTextColorPressed = 0xFF000000;
	private boolean mKeepPressed;
	/**
	 * Null means it must be rebuilt on the next label() call; anything that changes text or text
	 * size must clear it.
	 */
	private StaticLayout mLayout;

	public ViewIconTextFixedWidth(final Context context, final Bitmap bmpEnabled, final Bitmap bmpPressed, final int fixedWidth, final int labelLines)
	{
		super(context);
		mIconEnabled = bmpEnabled;
		mIconPressed = bmpPressed;
		mFixedWidth = fixedWidth;
		mLabelLines = labelLines;
		// 12 sp converted to pixels, e.g. 24 px at a scaled density of 2.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
		// Being clickable makes the view track the pressed state on touch, which looksPressed
		// reads.
		setClickable(true);
	}

	public void setText(final int resId)
	{
		setText(getContext().getText(resId));
	}

	public void setText(final CharSequence text)
	{
		mText = text == null ? "" : text;
		// The label height may change, so the cached layout goes and a new measure is requested.
		mLayout = null;
		requestLayout();
		invalidate();
	}

	public CharSequence getText()
	{
		return mText;
	}

	public void setTextColor(final int color, final int colorPressed)
	{
		mTextColor = color;
		mTextColorPressed = colorPressed;
		// Only a redraw is needed: the colour is applied to the paint in onDraw and does not
		// affect the layout.
		invalidate();
	}

	public void setTextSize(final float sp)
	{
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
		mLayout = null;
		requestLayout();
		invalidate();
	}

	/** Keeps the pressed look after the finger is lifted, e.g. for the chosen item of a list. */
	public void setKeepPressed(final boolean keepPressed)
	{
		mKeepPressed = keepPressed;
		invalidate();
	}

	private boolean looksPressed()
	{
		return mKeepPressed || isPressed();
	}

	private StaticLayout label()
	{
		if (mLayout == null)
		{
			mLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mTextPaint, Math.max(1, mFixedWidth))
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setEllipsize(TextUtils.TruncateAt.END)
					.setMaxLines(Math.max(1, mLabelLines))
					.build();
		}
		return mLayout;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int iconW = mIconEnabled == null ? 0 : mIconEnabled.getWidth();
		final int iconH = mIconEnabled == null ? 0 : mIconEnabled.getHeight();
		// E.g. fixed width 100, icon 120 and padding 8 on each side give 136.
		final int w = Math.max(mFixedWidth, iconW) + getPaddingLeft() + getPaddingRight();
		final int h = iconH + label().getHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// Pressed-state changes arrive here; the redraw lets onDraw switch icon and colour.
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		final boolean pressed = looksPressed();
		final Bitmap icon = pressed && mIconPressed != null ? mIconPressed : mIconEnabled;
		int top = getPaddingTop();
		if (icon != null)
		{
			canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2f, top, mIconPaint);
			top += icon.getHeight();
		}
		// The colour is set on the shared paint just before drawing, because the cached layout
		// draws with that paint.
		mTextPaint.setColor(pressed ? mTextColorPressed : mTextColor);
		final StaticLayout label = label();
		canvas.save();
		canvas.translate((getWidth() - label.getWidth()) / 2f, top);
		label.draw(canvas);
		canvas.restore();
	}
}
