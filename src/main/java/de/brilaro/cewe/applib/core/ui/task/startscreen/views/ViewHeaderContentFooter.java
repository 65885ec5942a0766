package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A column of three views: a header on top, the content filling the height between, and a footer
 * at the bottom. Each slot holds one view (or none, when null is set).
 */
public class ViewHeaderContentFooter extends LinearLayout {
	private final FrameLayout mHeader;
	private final FrameLayout mContent;
	private final FrameLayout mFooter;

	public ViewHeaderContentFooter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mHeader = new FrameLayout(context);
		mContent = new FrameLayout(context);
		mFooter = new FrameLayout(context);
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setHeader(View header) {
		put(mHeader, header);
	}

	public void setContent(View content) {
		put(mContent, content);
	}

	public void setFooter(View footer) {
		put(mFooter, footer);
	}

	private static void put(FrameLayout slot, View view) {
		slot.removeAllViews();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			slot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
