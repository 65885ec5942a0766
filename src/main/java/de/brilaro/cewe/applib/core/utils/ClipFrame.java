/*
 * A FrameLayout that draws its children through a mask drawable, taken from the clipMask XML
 * attribute or from setClipMask. setClipMask and onLayout keep the mask's bounds at the view's
 * full size. Before each dispatchDraw the mask's state is synced with the view's drawable state.
 * UtilDrawable.drawClippedToMask then runs super.dispatchDraw as its callback, so children are
 * drawn inside the mask.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A simple wrapper for FrameLayout. Clips the Area with the Drawable specified in
 *
 * <pre>
 *  {@code
 * <ClipFrame
 *           ....
 *              app:clipMask="@drawable/bg_rounded_rect">
 *  </ClipFrame>
 * }
 * </pre>
 */

public class ClipFrame extends FrameLayout {

	Drawable mClipMask;

	public ClipFrame(@NonNull Context context) {
		this(context, null);
	}

	public ClipFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// No default style resource is passed, so the mask is null when the attribute is absent.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClipFrame, defStyleAttr, 0);
		try {
			mClipMask = a.getDrawable(R.styleable.ClipFrame_clipMask);
		} finally {
			// Recycled in finally, so the TypedArray is released even if getDrawable throws.
			a.recycle();
		}
	}


	public Drawable getClipMask() {
		return mClipMask;
	}

	public void setClipMask(Drawable clipMask) {
		mClipMask = clipMask;
		// FIXME isn't self healing enough
		if (clipMask != null) {
			// Before the first layout, width and height are 0, and the bounds stay empty until
			// onLayout resets them.
			mClipMask.setBounds(new Rect(0, 0, getWidth(), getHeight()));
		}
	}

	@Override
	protected void onLayout(boolean changed, int frameLeft, int top, int right, int frameBottom) {
		super.onLayout(changed, frameLeft, top, right, frameBottom);
		// FIXME isn't self healing enough
		if (mClipMask != null) {
			// Refreshed on every layout so the mask spans from 0,0 to the current size.
			mClipMask.setBounds(new Rect(0, 0, getWidth(), getHeight()));
		}
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mClipMask != null) {
			// Lets a stateful mask, such as a selector, follow the view's pressed or focused
			// state.
			mClipMask.setState(getDrawableState());
		}
		UtilDrawable.drawClippedToMask(getWidth(), getHeight(), mClipMask, canvas, () -> {
			super.dispatchDraw(canvas);
		});
	}

}
