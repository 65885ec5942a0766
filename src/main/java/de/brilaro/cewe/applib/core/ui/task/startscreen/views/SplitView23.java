package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;

/**
 * Two-pane container that lays the panes side by side in landscape and stacked in portrait, sized
 * by weight.
 */
public class SplitView23 extends FrameLayout {

	ViewGroup mContent;
	LinearLayout mColumns;
	FrameLayout mLeftSide, mRightSide;

	public SplitView23(Context context) {
		super(context);
		
		// Inflated without a parent, so the layout's root params are dropped and replaced by the
		// match-parent params below.
		mContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.split_view_23, null);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mColumns = (LinearLayout) mContent.findViewById(R.id.columns);
		
		mLeftSide = (FrameLayout) mContent.findViewById(R.id.left_side);
		mRightSide = (FrameLayout) mContent.findViewById(R.id.right_side);
	}

	/**
	 * Use this method to set content to be displayed on the left side of the screen,
	 * e.g. sub menu with list of items
	 * 
	 * @param v
	 */
	public void setLeftSideContent(View v) {
		setLeftSideContent(v, Gravity.START);
	}
	
	/**
	 * Replaces any earlier content; passing null hides the left pane so the right pane takes all
	 * the weight space.
	 */
	public void setLeftSideContent(View v, int gravity) {
		mLeftSide.removeAllViews();
		
		if(v != null){
			mLeftSide.setVisibility(View.VISIBLE);
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.gravity = gravity;
			mLeftSide.addView(v, params);
		}else
			mLeftSide.setVisibility(View.GONE);
	}
	
	/**
	 * Use this method to set content to be displayed on the right side of the screen, e.g. 
	 * sub menu with list of items, or content of selected item in the left menu
	 * @param v
	 */
	public void setRightSideContent(View v) {
		setRightSideContent(v, Gravity.START);
	}

	/**
	 * Same rule as the left side: one child at most, and null collapses the pane with GONE.
	 */
	public void setRightSideContent(View v, int gravity) {
		mRightSide.removeAllViews();
		
		if(v != null){
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.gravity = gravity;
			
			mRightSide.addView(v, params);
			mRightSide.setVisibility(View.VISIBLE);
		}
		else
			mRightSide.setVisibility(View.GONE);
	}

	/**
	 * Returns only the first child, which the setters keep as the single child.
	 */
	public View getLeftSideContent() {
		if (mLeftSide.getChildCount() > 0)
			return mLeftSide.getChildAt(0);

		return null;
	}

	public View getRightSideContent() {
		if (mRightSide.getChildCount() > 0)
			return mRightSide.getChildAt(0);
		
		return null;
	}
	
	/**
	 * Use this method to set the split ratio between left and right side of the view
	 * @param left Share of the total for the left side
	 * @param right Share of the total for the right side
	 */
	public void setSplitRatio(int left, int right) {

		// calculates ratio per percent
		float ratio = 100f / (left + right);
		
		// set weight value for each side
		((LinearLayout.LayoutParams) mLeftSide.getLayoutParams()).weight = (int) (left * ratio);
		((LinearLayout.LayoutParams) mRightSide.getLayoutParams()).weight = (int) (right * ratio);
		
		// Weights change only the params, so a new layout pass is needed before the split is
		// shown.
		mColumns.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int orientation = this.getContext().getResources().getConfiguration().orientation;

		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			mColumns.setOrientation(LinearLayout.HORIZONTAL);

			// A tiny nonzero width, so the weights set in setSplitRatio decide the real size along
			// the row.
			mLeftSide.getLayoutParams().width = 2;
			mLeftSide.getLayoutParams().height = LayoutParams.MATCH_PARENT;

			mRightSide.getLayoutParams().width = 2;
			mRightSide.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			mColumns.setOrientation(LinearLayout.VERTICAL);

			// In portrait the weighted axis is height, so the tiny size moves to height and width
			// fills the parent.
			mLeftSide.getLayoutParams().height = 2;
			mLeftSide.getLayoutParams().width = LayoutParams.MATCH_PARENT;

			mRightSide.getLayoutParams().height = 2;
			mRightSide.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			
			break;
		}

		// Params are changed before measuring so this pass already uses the orientation of the
		// current configuration.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
