package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the start screen and the print editor: androidx's ViewPager (adapter, current item,
 * page change listeners) as a class of its own that the pagers here extend.
 */
public class ViewPager2 extends ViewPager {

	public ViewPager2(Context context) {
		super(context);
	}

	public ViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
