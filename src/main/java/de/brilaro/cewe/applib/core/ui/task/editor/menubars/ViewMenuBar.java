/*
 * Base frame for menu bars, with its own visibility flag. A listener can take over showing, for
 * example to animate, before the bar counts as visible. Hiding disables the bar and can fade it
 * out. Touches are refused while the bar is disabled.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.wdg.android.AndroidGraphics;

public abstract class ViewMenuBar extends LayoutFrame {
	/**
	 * Tracked separately from View visibility. It turns true only when the show runnable runs, so
	 * a listener that defers showing leaves the bar counted as hidden until then.
	 */
	protected boolean mVisible = false;
	private ViewMenuBarListener mListener;
	protected IGraphics mGraphics = AndroidGraphics.getInstance();

	public ViewMenuBar(Context ctx) {
		super(ctx);
		setBackgroundResource(R.drawable.icons_pb_view_basic);
		int p = UIProperties.GetPadding();
		setPadding(p, p, p, p);
	}

	/**
	 * Returns false if the bar is already visible. If the listener's onShow returns true, the
	 * listener owns the runnable and must run it; otherwise it runs immediately.
	 */
	protected boolean show(final RunnableOnce onDone) {
		if (mVisible)
			return false;
		final RunnableOnce r = new RunnableOnce() {

			@Override
			protected void runOnce() {
				mVisible = true;
				ViewMenuBar.this.setVisibility(View.VISIBLE);
				ViewMenuBar.this.onShow();
				ViewMenuBar.this.clearAnimation();
				ViewMenuBar.this.setAnimation(null);
				ViewMenuBar.this.setEnabled(true);
				if (onDone != null)
					onDone.run();
			}
		};
		if (mListener != null) {
			if (mListener.onShow(r))
				return true;
		}
		r.run();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the touch is not consumed by it. An enabled bar
		// consumes every touch, even unhandled ones.
		if (!this.isEnabled())
			return false;
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!this.isEnabled())
			return false;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The bar is set to GONE before the optional fade starts; subclasses get onHide last.
	 */
	public void hide(boolean anim) {
		if (!mVisible)
			return;
		mVisible = false;
		setEnabled(false);
		if (mListener != null)
			mListener.onHide();
		setVisibility(View.GONE);
		if (anim) {
			AlphaAnimation anim2 = new AlphaAnimation(1f, 0f);
			UIProperties.SetDefaultSettingsAnimation(anim2);
			startAnimation(anim2);
		}
		onHide();
	}

	protected abstract void onHide();

	protected abstract void onShow();

	public boolean isVisible() {
		return mVisible;
	}

	public void setListener(ViewMenuBarListener listener) {
		this.mListener = listener;
	}

	public interface ViewMenuBarListener {
		boolean onShow(RunnableOnce onDone);

		void onHide();
	}

	/**
	 * Menu bar buttons allow two lines of text.
	 */
	protected final ViewIconTextFixedWidth createButton(int resIdIcon, int nID) {
		return UtilMenuBar.createButton(getContext(), resIdIcon, nID, 2);
	}
}
