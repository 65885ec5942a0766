/*
 * Draws a rounded outline inside its own bounds, inset by one border width, and can put a caption
 * on the outline's top-left edge with a gap cut around it. Each setter stores a value, marks the
 * paints as stale and invalidates. onDraw first calls rebuild, which recreates the paints and
 * caption metrics only if something changed. onLayout sets the outline rectangle, and onMeasure
 * caps the width at mMaxWidth.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A container that will be decorated with a frame
 */
public class ViewPanelBevel extends FrameLayout {
	private int mBevelColor;
	private int mCaptionColor;
	private int mCaptionSize;
	/**
	 * Set by every setter and cleared by rebuild, so several setter calls before a draw lead to
	 * one rebuild.
	 */
	private boolean mNeedsRebuild;
	private Paint mBevelPaint;
	private RectF mRect = new RectF();
	private Paint mTextPaint;
	private int mFHeight;
	private int mTextWidth;
	private int mBevelBorderPX = UIProperties.dipToPix(12);
	/**
	 * When clipping the text to form a gap, this padding will be added to ease the rendering
	 */
	private int mTextClip = UIProperties.dipToPix(2);
	private String mCaption;
	private int mMaxWidth = Integer.MAX_VALUE;

	public ViewPanelBevel(Context context) {
		super(context);
		// The outline sits one border width inside the edges, so a padding of twice that keeps
		// children inside it. For example, a 12 px border puts the outline at 12 px and the
		// children at 24 px.
		setPadding(getBorderWidth() * 2, getBorderWidth() * 2, getBorderWidth() * 2, getBorderWidth() * 2);
		// FrameLayout skips onDraw by default, so this call is needed for the outline to be drawn
		// at all.
		setWillNotDraw(false);
		setCaptionSize(UIProperties.dipToPix(10));
		setCaptionColor(Color.BLACK);
		setBevelColor(0xFF79BFE9);
	}

	public int getBorderWidth() {
		return mBevelBorderPX;
	}

	private void rebuild() {
		if (!mNeedsRebuild) {
			return;
		}
		mBevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBevelPaint.setColor(mBevelColor);
		mBevelPaint.setStrokeWidth(UIProperties.dipToPix(1));
		mBevelPaint.setStyle(Paint.Style.STROKE);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mCaptionColor);
		mTextPaint.setTextSize(mCaptionSize);

		/*
		 * pre calculate the size to save performance
    	 */
		if (mCaption != null) {
			Rect r = new Rect();
			mTextPaint.getTextBounds(mCaption, 0, mCaption.length(), r);
			// The caption's height above the baseline plus its depth below it. The baseline goes
			// half this height below the outline's top line. For example, border 12 with bounds
			// top -8 and bottom 2 gives tHeight 10 and a baseline at y 17.
			int tHeight = Math.abs(r.top) + Math.abs(r.bottom);
			mFHeight = mBevelBorderPX + (tHeight / 2);
			// The advance width, which sets how wide the gap in the top line is.
			mTextWidth = (int) (mTextPaint.measureText(mCaption));
		}


		mNeedsRebuild = false;
	}

	public void setBevelColor(int color) {
		mBevelColor = color;
		mNeedsRebuild = true;
		invalidate();
	}

	public void setCaptionSize(int size) {
		mCaptionSize = size;
		mNeedsRebuild = true;
		invalidate();
	}


	public void setCaptionColor(int color) {
		mCaptionColor = color;
		mNeedsRebuild = true;
		invalidate();
	}

	public void setCaption(String text) {
		mCaption = text;
		mNeedsRebuild = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If the first pass comes out wider than the cap, measure again at exactly the cap. For
		// example, 900 measured against a cap of 600 is remeasured at 600. The default of
		// Integer.MAX_VALUE means no cap.
		if (getMeasuredWidth() > mMaxWidth) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The rectangle is in local coordinates and inset by the border on every side. The same
		// value is used as the corner radius in onDraw.
		mRect.set(mBevelBorderPX, mBevelBorderPX, (right - left) - mBevelBorderPX, (bottom - top) - mBevelBorderPX);
	}

	public void setMaxWidth(int maxWidth) {
		// Only read in onMeasure, so it takes effect on the next measure pass.
		mMaxWidth = maxWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rebuild();
		if (mCaption == null) {
			canvas.drawRoundRect(mRect, mBevelBorderPX, mBevelBorderPX, mBevelPaint);
		} else {
			// The caption starts at twice the border width, past the rounded top-left corner.
			canvas.drawText(mCaption, mBevelBorderPX + mBevelBorderPX, mFHeight, mTextPaint);
			/*
			 * Clipped full round left of the text
			 */
			int x = mBevelBorderPX + mBevelBorderPX;
			canvas.save();
			// Everything left of the gap, which starts mTextClip before the text.
			canvas.clipRect(0, 0, x - mTextClip, getHeight());
			canvas.drawRoundRect(mRect, mBevelBorderPX, mBevelBorderPX, mBevelPaint);
			canvas.restore();

            /*
			 * Clipped remaining round
			 */
			canvas.save();
			// Everything right of the gap, which ends two mTextClip widths after the text starts
			// plus its width.
			canvas.clipRect(x + mTextWidth + mTextClip + mTextClip, 0, getWidth(), getHeight());
			canvas.drawRoundRect(mRect, mBevelBorderPX, mBevelBorderPX, mBevelPaint);
			canvas.restore();

			/*
			 * Clipped bottom part below the text gap
			 */
			canvas.save();
			// A band of height x at the bottom, spanning the gap, so only the top line stays open.
			// For example, border 12, clip 2 and text width 50 give a gap from 22 to 78, and this
			// band fills 22 to 78 from height-24 down.
			canvas.clipRect(x - mTextClip, getHeight() - (x), x + mTextClip + mTextWidth + mTextClip, getHeight());
			canvas.drawRoundRect(mRect, mBevelBorderPX, mBevelBorderPX, mBevelPaint);
			canvas.restore();
		}
	}



}
