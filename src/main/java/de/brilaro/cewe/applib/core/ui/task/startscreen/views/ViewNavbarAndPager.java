/*
 * Stacks a styled tab strip above a pager. onMeasure and onLayout give the strip a fixed 44dp band
 * at the top and give the pager the rest of the height. Adapter changes go to the pager first and
 * then to the strip. After detaching, a delayed Nullifier unlinks the strip from the pager and
 * clears the pager's adapter, but only if the view has not been attached again by then.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.PagerSlidingTabStrip2;
import de.brilaro.cewe.applib.core.utils.Compat;

import java.lang.ref.WeakReference;

public class ViewNavbarAndPager extends ViewGroup {
	/**
	 * The strip's pixel height for 44dp, computed once in the constructor.
	 */
	private int                     SUBBAR_HEIGHT;
	protected PagerSlidingTabStrip2 mNavbar;
	protected ViewPager2            mViewPager;

	public ViewNavbarAndPager(Context context) {
		super(context);

		Context c = getContext();

		setBackground(getContext().getResources().getDrawable(R.drawable.default_structured_background));

		SUBBAR_HEIGHT = UIProperties.dipToPix(44);

		mNavbar = new PagerSlidingTabStrip2(getContext());
		mNavbar.setId(Compat.generateViewId());
		mNavbar.setUnderlineHeight(UIProperties.dipToPix(1));
		mNavbar.setUnderlineColor(Color.LTGRAY);
		mNavbar.setUnderlineDistance(UIProperties.dipToPix(6));
		mNavbar.setSelectedTextColor(c.getResources().getColor(R.color.pager_indicator_color));

		mNavbar.setIndicatorHeight(0);
		mNavbar.setDividerEnabled(false);
		mNavbar.setAllCaps(false);

		mNavbar.setTabBottomMargin(UIProperties.dipToPix(14));
		mNavbar.setTabPaddingLeftRight(UIProperties.dipToPix(12));
		mNavbar.setDividerPadding(UIProperties.dipToPix(16));
		mNavbar.setTypeface(null, Typeface.NORMAL);
		mNavbar.setTextColor(c.getResources().getColor(R.color.pager_standard_text_color));

		// 15sp is converted to pixels with the display metrics and truncated to an int.
		mNavbar.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, c.getResources()
				.getDisplayMetrics()));
		mNavbar.setIndicatorColor(c.getResources().getColor(R.color.pager_indicator_color));
		mNavbar.setBackgroundColor(Color.WHITE);
		addView(mNavbar);

		mViewPager = new ViewPager2(getContext());
		mViewPager.setId(Compat.generateViewId());
		addView(mViewPager);

		// don't get the order wrong!
		mNavbar.setViewPager(mViewPager);

	}

	public void setDeselectedTextColor(int textColor) {
		mNavbar.setTextColor(textColor);
	}

	public void setTypeface(int style) {
		mNavbar.setTypeface(null, style);
	}

	public void setTabContainerGravity(int gravity) {
		mNavbar.setTabContainerGravity(gravity);
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default ViewGroup measurement sets this view's own size from the incoming specs. The
		// lines below only measure the children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);

		if (mNavbar != null && mNavbar.getVisibility() != GONE) {
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(SUBBAR_HEIGHT, MeasureSpec.EXACTLY);
			mNavbar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			// The pager gets exactly the height that is left. For example, with 800 px available
			// and a 132 px strip, the pager gets 668 px. If the strip is GONE, the pager gets the
			// parent's specs unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight - mNavbar.getMeasuredHeight(),
					MeasureSpec.EXACTLY);
		}

		mViewPager.measure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int yOffset = 0;
		// Children are placed from the top of this view's own coordinates, independent of its
		// position inside the parent.
		if (mNavbar.getVisibility() != GONE) {
			// The strip spans the full width at the top. The pager fills from the strip's bottom
			// edge to this view's bottom, so with height 800 and a 132 px strip it covers 132 to
			// 800.
			mNavbar.layout(0, 0, width, mNavbar.getMeasuredHeight());
			yOffset += mNavbar.getMeasuredHeight();
			height -= mNavbar.getMeasuredHeight();
		}
		mViewPager.layout(0, yOffset, width, yOffset + height);
	}


	/**
	 * The strip refresh is posted to the main looper, so it runs on a later main-thread pass after
	 * the pager holds the new adapter. A null adapter skips the refresh.
	 */
	public void setAdapter(PagerAdapter pagerAdapter) {
		mViewPager.setAdapter(pagerAdapter);
		if (pagerAdapter != null) {
			(new Handler(Looper.getMainLooper())).post( () -> mNavbar.notifyDataSetChanged());
		}
	}

	public PagerAdapter getAdapter() {
		return mViewPager.getAdapter();
	}

	public ViewPager2 getPager() {
		return mViewPager;
	}

	public PagerSlidingTabStrip2 getNavbar() {
		return mNavbar;
	}


	/**
	 * The adapter is notified first, so the strip refreshes after the adapter has announced its
	 * change.
	 */
	public void notifyDatasetChanged() {
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		mNavbar.notifyDataSetChanged();
	}


	@Override
	protected void onDetachedFromWindow() {
		// The cleanup runs after a random delay of 1 to 2 seconds. Nullifier holds only a weak
		// reference, so the pending message does not keep this view from being collected.
		super.onDetachedFromWindow();

		(new Handler(Looper.getMainLooper())).postDelayed(new Nullifier(this), 1000 + (int) (Math.random() * 1000.0d));

	}

	static class Nullifier implements Runnable {
		WeakReference<ViewNavbarAndPager> pagerWeakReference;

		public Nullifier(ViewNavbarAndPager pagerReference) {
			this.pagerWeakReference = new WeakReference<ViewNavbarAndPager>(pagerReference);
		}

		@Override
		public void run() {
			final ViewNavbarAndPager pager = pagerWeakReference.get();
			// A non-null window token means the view is attached again, so nothing is cleared.
			if (pager == null || pager.getWindowToken() != null) {
				return;
			}

			// Each step has its own try block, so a failure while unlinking the strip still lets
			// the adapter be cleared. Exceptions from either step are ignored.
			try {
				if (pager.mNavbar != null) {
					pager.mNavbar.setViewPager(null);
				}
			} catch (Throwable t) {
			}

			try {
				if (pager.mViewPager != null) {
					pager.mViewPager.setAdapter(null);
				}
			} catch (Throwable t) {
			}
		}
	}

}
