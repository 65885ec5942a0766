package de.brilaro.android.core.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class UtilsView
{

	/**
	 * Returns true if the root view's window has the FLAG_FULLSCREEN flag set.
	 */
	public static boolean isInFullscreenWindow(View v)
	{
		ViewGroup.LayoutParams params = v.getRootView().getLayoutParams();

		if (!(params instanceof WindowManager.LayoutParams))
			return false;

		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;

		if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Use this method instead of normal measurespec to limit the height
	 * to the visible window frame below the view's top position. Only
	 * applies to windows using the FLAG_FULLSCREEN; otherwise the
	 * original measure spec is returned.
	 *
	 * @param v           desired view
	 * @param heightSpecs original measure spec
	 * @return              calculated measure spec to use
	 */
	public static int getHeightMeasureSpecAboveKeyboard(View v, int heightSpecs)
	{

		// Outside fullscreen the window is resized for the keyboard, so the spec needs no change.
		if (!isInFullscreenWindow(v))
			return heightSpecs;

		// The visible frame shrinks when the keyboard shows; its bottom minus the view's top on
		// screen is the height left above the keyboard.
		Rect visibleFrame = new Rect();
		v.getWindowVisibleDisplayFrame(visibleFrame);

		Rect r = new Rect();
		v.getGlobalVisibleRect(r);

		// Keeps the original mode and only lowers the size. Example: spec 1000, frame bottom 1200,
		// view top 400 gives 800; a view below the frame gets a size of zero.
		return View.MeasureSpec.makeMeasureSpec(Math.max(0, Math.min(View.MeasureSpec.getSize(heightSpecs), visibleFrame.bottom - r.top)), View.MeasureSpec.getMode(heightSpecs));

	}
}
