/*
 * Fills a square swatch with one colour and frames it with a 1 dp stroke in the text colour.
 * setColor swaps the fill and redraws.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A swatch of the colour being picked, framed in the text colour.
 */
public class NewCurrentColorView extends View
{
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NewCurrentColorView(final Context context, final int color, final int textColor)
	{
		super(context);
		mFill.setColor(color);
		// A textColor of 0 falls back to grey.
		mFrame.setColor(textColor == 0 ? Color.GRAY : textColor);
		mFrame.setStyle(Paint.Style.STROKE);
		mFrame.setStrokeWidth(UIProperties.dipToPix(1));
	}

	public void setColor(final int color)
	{
		mFill.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// 48 dp is used only when the width is unspecified; otherwise the offered width is taken.
		final int w = getDefaultSize(UIProperties.dipToPix(48), widthMeasureSpec);
		// a square swatch, unless the height is smaller
		setMeasuredDimension(w, Math.min(w, getDefaultSize(w, heightMeasureSpec)));
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		// The stroke is centred on the rectangle's edge, so insetting by half its width keeps it
		// inside the view. For example, a 2 px stroke gives an inset of 1.
		final float inset = mFrame.getStrokeWidth() / 2f;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFill);
		// The frame is drawn last so that it lies over the fill's edge.
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFrame);
	}
}
