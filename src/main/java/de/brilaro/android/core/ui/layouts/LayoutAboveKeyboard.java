package de.brilaro.android.core.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.UtilsView;

/**
 * This layout restricts its size by the maximum space above the virtual keyboard, no matter if its been shown or not
 */
public class LayoutAboveKeyboard extends FrameLayout
{

	public LayoutAboveKeyboard(Context context)
	{
		super(context);
	}

	public LayoutAboveKeyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LayoutAboveKeyboard(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Only the height spec is replaced; width measurement is left to FrameLayout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The returned spec limits the height to the space above the keyboard whether or not the
		// keyboard is shown.
		int hSpec = UtilsView.getHeightMeasureSpecAboveKeyboard(this, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, hSpec);
	}

}
