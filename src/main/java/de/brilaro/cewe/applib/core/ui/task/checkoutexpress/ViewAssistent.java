/*
 * Vertical white panel that stacks, in constructor order, a title, a 2dp accent line, a content
 * frame, a 1dp grey line and a horizontal button bar. Callers set the title, swap the single
 * content view, append buttons to the bar, and detach the panel with close.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;

public class ViewAssistent extends LinearLayout {
	private TextView mTitle;
	private FrameLayout mContent;
	private LinearLayout mButtonBar;

	public ViewAssistent(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		mTitle = new TextView(getContext());
		mTitle.setTextColor(0xff6699ff);
		addView(mTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View v = new View(getContext());
		v.setBackgroundColor(0xff6699ff);
		addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(2)));

		mContent = new FrameLayout(getContext());
		addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		v = new View(getContext());
		v.setBackgroundColor(Color.LTGRAY);
		addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(1)));

		mButtonBar = new LinearLayout(getContext());
		mButtonBar.setOrientation(HORIZONTAL);
		addView(mButtonBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Each button gets weight 1, so buttons share the bar's width. A 1dp divider is added before
	 * every button except the first; the check runs before the button is added. For example, the
	 * third call sees button, divider, button (count 3), adds a divider, then the button.
	 */
	public Button addButton(String caption) {
		final int dividerWidth = UIProperties.dipToPix(1);
		final Button button = new Button(getContext(), null, android.R.attr.buttonBarButtonStyle);
		button.setText(caption);

		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		if (mButtonBar.getChildCount() > 0) {
			View divider = new View(getContext());
			divider.setBackgroundColor(Color.LTGRAY);
			mButtonBar.addView(divider, new ViewGroup.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));

		}
		mButtonBar.addView(button, layoutParams);
		return button;
	}

	/**
	 * Removes any previous content first, so the frame holds at most one child.
	 */
	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Does nothing when the parent is not a ViewGroup, for example when the panel is not attached.
	 */
	public void close() {
		if(getParent() instanceof ViewGroup){
			((ViewGroup)getParent()).removeView(this);
		}
	}
}
