package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.BaseFrame;

/**
 * A view that has a fixed aspect ratio.
 */
public class ViewFixedAspectRatio extends BaseFrame {

	public static final int FIXED_AXIS_UNKNOWN           = 0;
	public static final int FIXED_AXIS_WIDTH             = 1;
	public static final int FIXED_AXIS_HEIGHT            = 2;
	/**
	 * In the *_AT_MOST variants the derived axis is passed as AT_MOST instead of EXACTLY, so
	 * children may end up smaller than the ratio.
	 */
	public static final int FIXED_AXIS_WIDTH_HEIGHT_AT_MOST  = 3;
	public static final int FIXED_AXIS_HEIGHT_WIDTH_AT_MOST  = 4;

	private float mAspectRatio;
	private int   mFixedAxis;

	public ViewFixedAspectRatio(Context context) {
		this(context, null);
	}

	public ViewFixedAspectRatio(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewFixedAspectRatio(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ViewFixedAspectRatio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// get values from xml
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.ViewFixedAspectRatio, 0, 0);
		try {
			// Defaults: ratio 0 turns ratio handling off, and axis UNKNOWN picks whichever axis
			// fits.
			setAspectRatio(a.getFloat(R.styleable.ViewFixedAspectRatio_aspectRatio, 0f));
			setFixedAxis(a.getInteger(R.styleable.ViewFixedAspectRatio_fixedAxis, FIXED_AXIS_UNKNOWN));
		} finally {
			a.recycle();
		}
	}

	public float getAspectRatio() {
		return mAspectRatio;
	}

	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
		invalidate();
		requestLayout();
	}

	public int getFixedAxis() {
		return mFixedAxis;
	}

	public void setFixedAxis(int fixedAxis) {
		mFixedAxis = fixedAxis;
		invalidate();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A non-positive ratio falls back to normal measuring. This also avoids dividing by zero
		// below.
		if (mAspectRatio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// get sizes and modes of measure specs
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// measure new width or height depending on specified fixed Axis orientation
		final int newWidthForFixedHeight = (int) (heightSize * mAspectRatio);
		final int newHeightForFixedWidth = (int) (widthSize / mAspectRatio);

		switch (mFixedAxis) {
			case FIXED_AXIS_UNKNOWN:
				break;
			case FIXED_AXIS_WIDTH_HEIGHT_AT_MOST:
			case FIXED_AXIS_WIDTH:

				// a wrap layout indicates no change for the width, so try the height instead
				if (widthMode != MeasureSpec.UNSPECIFIED) {
					final int heightModeToUse =
							mFixedAxis == FIXED_AXIS_WIDTH
									? MeasureSpec.EXACTLY
									: MeasureSpec.AT_MOST;

					super.onMeasure(
							MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(newHeightForFixedWidth, heightModeToUse)
					);

					return;
				}
				// fall through
			case FIXED_AXIS_HEIGHT_WIDTH_AT_MOST:
			case FIXED_AXIS_HEIGHT:

				// If both axes are unspecified, this breaks to the generic logic below, which then
				// defers to the default measuring.
				if (heightMode == MeasureSpec.UNSPECIFIED) // a wrap layout indicates no change for us
					break;

				final int widthModeToUse =
						mFixedAxis == FIXED_AXIS_HEIGHT
								? MeasureSpec.EXACTLY
								: MeasureSpec.AT_MOST;

				super.onMeasure(
						MeasureSpec.makeMeasureSpec(newWidthForFixedHeight, widthModeToUse),
						MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				);

				return;
			// Any axis value other than the five constants uses default measuring and ignores the
			// ratio.
			default:
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
		}

		// if one of the measures is specific
		if ((widthMode != MeasureSpec.UNSPECIFIED) || (heightMode != MeasureSpec.UNSPECIFIED)) {

			// if height is not specific use specific width
			// and calculate proportional height
			if (heightMode == MeasureSpec.UNSPECIFIED) {
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(newHeightForFixedWidth, MeasureSpec.EXACTLY)
				);
				return;
			}

			// if width is not specific use specific height
			// and calculate proportional width
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(newWidthForFixedHeight, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				);
				return;
			}

			// With both axes bounded, the width is preferred when the derived height fits.
			// Otherwise the height is used when the derived width fits. If neither fits, default
			// measuring is used.
			if (newHeightForFixedWidth <= heightSize) {
				// if proportional height needs less height than is left use specific width
				// and calculate proportional height
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(newHeightForFixedWidth, MeasureSpec.EXACTLY)
				);
				return;
			} else if (newWidthForFixedHeight <= widthSize) {
				// if proportional width is not too big use specific height
				// and calculated proportional width
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(newWidthForFixedHeight, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				);
				return;
			}
		}

		// use default behaviour of viewgroup
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
