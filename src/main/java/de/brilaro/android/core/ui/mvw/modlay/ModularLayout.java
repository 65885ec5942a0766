package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;

/**
 * A layout strategy of a ModularViewGroup: it measures the items of the adapter, and adds, places
 * and removes the child views of the visible window (setViewRect) on layout.
 */
public interface ModularLayout<LayoutParams extends ModularLayoutParams>
{
	void setViewRect(int left, int top, int right, int bottom, float z);

	void layout(int l, int t, int r, int b);

	void measure(int widthMeasureSpec, int heightMeasureSpec);

	int getMeasuredWidth();

	int getMeasuredHeight();

	void childMeasure(View v, LayoutParams lp);

	LayoutParams createLayoutParams();

	LayoutParams getLayoutParams(View v);

	void clear();

	void setGravity(int gravity);

	void setPadding(int left, int top, int right, int bottom);

	Integer getViewPositionByItemId(int id);

	Integer getViewIdByItemPosition(int pos);

	interface LayoutListener
	{
		void onLayoutFilled();

		void onAddingLastChild();

		void onAddingFirstChild();
	}

	interface OnAddViewListener
	{
		void onAddView(View v);
	}
}
