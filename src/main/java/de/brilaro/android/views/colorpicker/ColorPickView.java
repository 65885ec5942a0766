/*
 * Draws a saturation/value square for one hue, with a ring at the last touch point. The square is
 * painted by one cached shader that multiplies a top-to-bottom white-to-black gradient by a
 * left-to-right white-to-hue gradient. setHue and onSizeChanged clear that shader, so the next
 * onDraw rebuilds it for the current hue and size. Each handled touch is clamped to the view,
 * stored through setCoordinates (which redraws the ring) and passed on in pixels to the listener.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The saturation/value field of a hue: saturation grows to the right, value to the top. A touch
 * moves the target ring and reports its position to the listener.
 */
public class ColorPickView extends View
{
	public interface SatValListener
	{
		/** x and y of the touch in this view, within its size */
		void update(float xPercent, float yPercent);
	}

	private final SatValListener mListener;
	private final Paint mFieldPaint = new Paint();
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Only the hue entry ever changes. Saturation and value stay 1, so HSVToColor gives the fully
	 * saturated, bright hue for the right edge.
	 */
	private final float[] mHsv = {0f, 1f, 1f};
	private float mX;
	private float mY;

	public ColorPickView(final Context context, final SatValListener listener)
	{
		super(context);
		mListener = listener;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(UIProperties.dipToPix(2));
	}

	public void setHue(final float hue)
	{
		mHsv[0] = hue;
		// Clearing the shader makes onDraw rebuild it; otherwise the field would keep the old hue.
		mFieldPaint.setShader(null);
		invalidate();
	}

	public void setCoordinates(final float x, final float y)
	{
		mX = x;
		mY = y;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		final int w = getWidth();
		final int h = getHeight();
		// Before layout there is no size to draw into or to span the gradients over.
		if (w <= 0 || h <= 0)
		{
			return;
		}
		if (mFieldPaint.getShader() == null)
		{
			final Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			final Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(mHsv), Shader.TileMode.CLAMP);
			// With multiply, each pixel is the value grey times the saturation colour: the top
			// right is the pure hue, the top left is white and the bottom row is black.
			mFieldPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		}
		canvas.drawRect(0, 0, w, h, mFieldPaint);
		final float r = UIProperties.dipToPix(6);
		// The ring is black over the brighter upper half and white over the darker lower half. For
		// example, with h 200, mY 80 gives black.
		mRingPaint.setColor(mY < h / 2f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(mX, mY, r, mRingPaint);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mFieldPaint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		final int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
		{
			return false;
		}
		// For example, x -5 becomes 0, and x 350 in a 300 px wide view becomes 300.
		final float x = Math.max(0f, Math.min(event.getX(), getWidth()));
		final float y = Math.max(0f, Math.min(event.getY(), getHeight()));
		setCoordinates(x, y);
		mListener.update(x, y);
		return true;
	}
}
