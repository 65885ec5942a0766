/*
 * Draws a white triangle with a dark grey outline inside a square of mSize pixels (12 dp), whose
 * top left corner is the point given to setPosition. RIGHT puts the tip on the square's right edge
 * and LEFT on its left edge, each at half height. Both bitmap getters return that same side
 * length.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A triangular marker beside a slider strip, pointing at the strip (to the right or the left) at
 * the height set with setPosition.
 */
public class CursorView extends View
{
	public enum Orientation
	{
		LEFT, RIGHT
	}

	private final Orientation mOrientation;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mSize;
	private int mX;
	private int mY;

	public CursorView(final Context context, final Orientation orientation)
	{
		super(context);
		mOrientation = orientation;
		mSize = UIProperties.dipToPix(12);
		mPaint.setColor(Color.WHITE);
		mStroke.setColor(Color.DKGRAY);
		mStroke.setStyle(Paint.Style.STROKE);
		// The outline is an eighth of the side but at least 1 px. For example, a 36 px side gives
		// 4.5 px.
		mStroke.setStrokeWidth(Math.max(1, mSize / 8f));
	}

	/** Moves the cursor's top left corner to x, y of this view. */
	public void setPosition(final int x, final int y)
	{
		mX = x;
		mY = y;
		invalidate();
	}

	public int getBitmapWidth()
	{
		return mSize;
	}

	public int getBitmapHeight()
	{
		return mSize;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Under wrap_content the width stays at mSize. getDefaultSize, however, takes the whole
		// offered height, so the triangle can be placed anywhere along it.
		setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), getDefaultSize(mSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		// The path is rebuilt from the current position on each draw; without the reset, earlier
		// triangles would stay in it.
		mPath.reset();
		if (mOrientation == Orientation.RIGHT)
		{
			// For example, with mSize 36 and position 0, 100, the corners are (0,100), (36,118)
			// and (0,136).
			mPath.moveTo(mX, mY);
			mPath.lineTo(mX + mSize, mY + mSize / 2f);
			mPath.lineTo(mX, mY + mSize);
		}
		else
		{
			mPath.moveTo(mX + mSize, mY);
			mPath.lineTo(mX, mY + mSize / 2f);
			mPath.lineTo(mX + mSize, mY + mSize);
		}
		mPath.close();
		canvas.drawPath(mPath, mPaint);
		// The outline is drawn after the fill so that it covers the fill's edge.
		canvas.drawPath(mPath, mStroke);
	}
}
