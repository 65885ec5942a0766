/*
 * Draws a draggable vertical splitter with "after" and "before" labels on top of an image area's
 * effect preview, and reports the splitter position as a fraction from 0 to 1. show() must run
 * before the view is measured, drawn or touched, because onMeasure reads the bounds and both
 * onDraw and onTouchEvent read the area. Drawing and touch handling build the same geometry:
 * rotate about the view center, then offset so the scaled image is centered. Touch handling
 * inverts that transform to turn a finger position into a splitter fraction.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

/**
 * An UI element which draws a movable splitter bar with "before" and "after" labels over an effect preview
 *
 */
public class ViewEffectsPreview extends View {

	private final Bitmap mBmpThumbLine;
	private final Bitmap mBmpThumbTop;
	private final Bitmap mBmpThumbBottom;
	private final int mThumbSize;
	
	private String mAfter;
	private String mBefore;
	private Paint mPaintText;
	private float mAfterWidth;
	private float mBeforeWidth;
	private float mTextOffset;
	private int mTextMarginSplitter;
	private int mTextMarginTop;

	private RectF mBounds;
	
	/**
	 * The current area to be edited
	 */
	private AreaImage mArea;

	/**
	 * Determines the x - position of the splitter
	 */
	private float mSplitPosPercentage;
	
	private ViewEffectsPreviewListener mListener;

	private float mViewScale = 1;

	private Matrix mTmpMOnTouch = new Matrix();
	private float[] mTmpPoint = new float[2];

	private boolean mDrawText = true;

	private int mRotation = 0;
	
	public interface ViewEffectsPreviewListener {
		void onChangedSplitPos(float percent);
	}

	/**
	 * Creates the view, loads the splitter bitmaps and prepares the label paint. The view starts hidden.
	 */
	public ViewEffectsPreview(Context context) {
		super(context);

		Resources res = context.getResources();
		mBmpThumbLine = BitmapFactory.decodeResource(res, R.drawable.uis_editor_effectbar_thumbline);
		mBmpThumbTop = BitmapFactory.decodeResource(res, R.drawable.uis_editor_effectbar_thumbline_top);
		mBmpThumbBottom = BitmapFactory.decodeResource(res, R.drawable.uis_editor_effectbar_thumbline_bottom);
		// Uses the larger side of the top cap bitmap as the margin onMeasure reserves above and
		// below, and left and right of, the image so the caps are not clipped.
		mThumbSize = Math.max(mBmpThumbTop.getWidth(), mBmpThumbTop.getHeight());

		mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mPaintText.setColor(Color.WHITE);
		mPaintText.setTextSize(UIProperties.dipToSubPix(15));
		mPaintText.setShadowLayer(1, 2, 2, Color.BLACK);
	
		mAfter = context.getResources().getString(R.string.pb_effect_str_after);
		mBefore = context.getResources().getString(R.string.pb_effect_str_before);
		mAfterWidth = mPaintText.measureText(mAfter);
		mBeforeWidth = mPaintText.measureText(mBefore);
		// Uses the wider label as the text margin, so both labels fit on either side of the
		// splitter.
		mTextOffset = Math.max(mAfterWidth, mBeforeWidth);
		mTextMarginTop = UIProperties.dipToPix(6);
		mTextMarginSplitter = UIProperties.dipToPix(6);

		// Lets onDraw run for this plain View; the view stays GONE until show() is called.
		setWillNotDraw(false);
		setVisibility(View.GONE);
	}
	

	public void setSplitPosToCenter(){
		// Only redraws; unlike a drag, the listener is not told about the change.
		mSplitPosPercentage = 0.5f;
		invalidate();
	}
	
	public void setOrientation(UtilWDYPPM.Orientation oldOrientation) {
		// Stores the rotation in degrees; it only affects whether width and height are swapped,
		// not the canvas rotation.
		mRotation = UtilWDYPPM.Orientation.getRotation(oldOrientation);
	}
	
	float getEffectiveViewRotation(){
		// The modulo and the loop bring the angle into 0 to 360, and the branches then reduce it
		// into the range above -45 and up to 45. For example, 100 gives 10, 135 gives 45 and 330
		// gives -30.
		float rot = mArea.getArea().getRotation() % 360;
		
		while(rot < 0) {
			rot += 360;
		}
		
		if (rot > -45 && rot <= 45) {
			return rot;
		}
		if (rot > 45 && rot <= 135) {
			return rot - 90;
		}
		if (rot > 135 && rot <= 225) {
			return rot - 180;
		}
		if (rot > 225 && rot <= 315) {
			return rot - 270;
		}
		return rot - 360;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float viewRotation = getEffectiveViewRotation();

		float imageWidth = mArea.getArea().getWidth();
		float imageHeight = mArea.getArea().getHeight();

		// When the area rotation plus the extra rotation turns the image sideways, the width and
		// height are swapped so that the splitter spans the image as it is displayed.
		if(UtilWDYPPM.Orientation.isWidthHeightSwapped(UtilWDYPPM.Orientation.getOrientation(mArea.getArea().getRotation() + mRotation))) {
			float t = imageWidth;
			imageWidth = imageHeight;
			imageHeight = t;
		}
		
		int centerX = getMeasuredWidth() / 2;
		int centerY = getMeasuredHeight() / 2;

		float camWidth = imageWidth * mViewScale;
		float camHeight = imageHeight * mViewScale;

		// draw splitter image
		canvas.rotate(viewRotation, centerX, centerY);
		canvas.translate(centerX - camWidth / 2, centerY - camHeight / 2);
		
		int width2 = mBmpThumbLine.getWidth() / 2;
		
		// The splitter x is measured from the image's left edge; for example, a fraction of 0.5
		// with camWidth 400 gives 200.
		int posSplitter = (int) (mSplitPosPercentage * camWidth);
		Rect dstThumbLine = new Rect(posSplitter - width2, 0, posSplitter + width2, (int) camHeight);
		canvas.drawBitmap(mBmpThumbLine, null, dstThumbLine, null);
		// The top cap sits fully above the image at negative y, and the bottom cap starts at
		// camHeight below it.
		canvas.drawBitmap(mBmpThumbTop, posSplitter - mBmpThumbTop.getWidth()/2, -mBmpThumbTop.getHeight(), null);
		canvas.drawBitmap(mBmpThumbBottom, posSplitter - mBmpThumbBottom.getWidth()/2, camHeight, null);
		
		if(mDrawText) {
			// "after" ends a margin to the left of the splitter and "before" starts a margin to
			// its right; both baselines sit above the image top.
			canvas.drawText(mAfter, posSplitter - mTextMarginSplitter - mAfterWidth, -mTextMarginTop, mPaintText);
			canvas.drawText(mBefore, posSplitter + mTextMarginSplitter, -mTextMarginTop, mPaintText);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float viewRotation = getEffectiveViewRotation();

		float imageWidth = mArea.getArea().getWidth();
		float imageHeight = mArea.getArea().getHeight();

		if(UtilWDYPPM.Orientation.isWidthHeightSwapped(UtilWDYPPM.Orientation.getOrientation(mArea.getArea().getRotation() + mRotation))) {
			float t = imageWidth;
			imageWidth = imageHeight;
			imageHeight = t;
		}		
		
		int centerX = getMeasuredWidth() / 2;
		int centerY = getMeasuredHeight() / 2;
		
		float camWidth = imageWidth * mViewScale;
		float camHeight = imageHeight * mViewScale;

		// map the touch point back into the unrotated image coordinates
		mTmpPoint[0] = event.getX();
		mTmpPoint[1] = event.getY();
		// setRotate followed by preTranslate builds the same transform as the rotate then
		// translate in onDraw. Inverting it maps view pixels back to image space. With no
		// rotation, a view width of 600 and a camWidth of 400, a touch at x=300 maps to 200, which
		// is 0.5.
		mTmpMOnTouch.setRotate(viewRotation, centerX, centerY);
		mTmpMOnTouch.preTranslate(centerX - camWidth / 2f, centerY - camHeight / 2f);
		mTmpMOnTouch.invert(mTmpMOnTouch);
		mTmpMOnTouch.mapPoints(mTmpPoint);
		
		float percentage = mTmpPoint[0]/camWidth;
		setSplitPercentage(percentage);
		
		int action = event.getAction();
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			mDrawText = true;
		}
		invalidate();
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, bounds 400 wide, a thumb size of 20 and a text offset of 50 give
		// 400+40+100=540.
		int w  = (int)(mBounds.width()+mThumbSize*2 + mTextOffset*2);
		int h  = (int)(mBounds.height()+mThumbSize*2 + mTextOffset*2);
		
		setMeasuredDimension(w,h);
	}
	
	public int getThumbSize(){
		return mThumbSize;
	}

	public float getTextOffset(){
		return mTextOffset;
	}
	/**
	 * Shows the preview on this view and centers the splitter
	 * 
	 * @param img
	 *            the area to preview
	 * @param scale
	 *            the view scale
	 * @param bounds
	 *            the bounds used for measuring
	 * @param rotation
	 *            additional rotation
	 */
	public void show(AreaImage img, float scale, RectF bounds, int rotation) {
		mArea = img;
		mViewScale = scale;
		setVisibility(View.VISIBLE);
		mBounds = bounds;
		mSplitPosPercentage = 0.5f;
		// Replaces any rotation set earlier through setOrientation.
		mRotation = rotation;
	}

	private void setSplitPercentage(float splitPercentage) {
		// Clamps so a drag past either edge pins the splitter; -0.2 becomes 0 and 1.3 becomes 1.
		// The listener is called on every touch event, even when the value is unchanged.
		mSplitPosPercentage = Math.max(0, Math.min(1f, splitPercentage));
		
		if (mListener != null) {
			mListener.onChangedSplitPos(mSplitPosPercentage);
		}
	}
	public void hide(){
		// GONE also removes the view from layout, not just from drawing.
		setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Sets a simple listener which gets informed with a range 0..1 when the splitter bar gets moved
	 * @param preview the listener, may be null
	 */
	public void setListener(ViewEffectsPreviewListener preview) {
		this.mListener = preview;
	}
}
