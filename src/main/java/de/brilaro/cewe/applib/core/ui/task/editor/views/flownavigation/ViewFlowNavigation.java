/*
 * Hosts the editor's page-flow navigation: previous/next buttons at the bottom corners, the page
 * strip (a ViewFlowVectorNavPage) between them, and a ViewHints overlay that the strip drives
 * through a forwarding listener. The buttons first ask the strip's nav-bar listener to change
 * subgroup and fall back to a whole-group switch. dispatchTouchEvent filters touches, hands the
 * rest to the strip, and reports through ListenerStoryboard whenever a consumed gesture starts or
 * ends. show() only sets a flag, and the next onMeasure shows the strip after it has been
 * measured.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.IViewNavigation;
import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * Initialize and handle the navigation to get one page up or down in the project.
 */
public class ViewFlowNavigation extends ViewGroup implements IViewNavigation {
	/**
	 * Provider offering access to the information about the current situation
	 */
	private final ViewFlowNavigationProvider mProvider;

	/**
	 * Edge length of both buttons in pixels, 40dp, applied as an exact measure spec.
	 */
	private int mBtnSize;

	private Button mBtnPrev;

	private Button mBtnNext;

	private ViewHints mViewHints;

	private ViewAbsFlowNavPage mViewNavPage;

	private View.OnTouchListener mTouchListener;

	/**
	 * Set by show() and cleared in onMeasure, so the strip's own show() runs only after it has a
	 * measured size.
	 */
	private boolean mShowNavOnNextMeasure = false;
	/**
	 * Y coordinate passed to the provider to decide whether a touch belongs to the view engine
	 * above the strip.
	 */
	private int mStartOfViewTools = 0;

	/**
	 * Stored and returned for the IViewNavigation interface only; nothing in this class reads it.
	 */
	private boolean mRespectInLayout = true;

	/**
	 * Specifies if the touch-event was handled by this view or not
	 */
	private boolean shouldBeInFrontOfEditorTools = false;

	/**
	 * Listener moving the storyboard to the foreground
	 */
	ListenerStoryboard mListenerStoryboard;

	/**
	 * Child order fixes draw order: hints, then buttons, then strip, so the strip is drawn last.
	 * The whole view starts GONE until show() is called.
	 */
	public ViewFlowNavigation(final UIController controller, UIS_Editor.IProjectNavigation prjNavigation, ViewFlowNavigationProvider provider,
			ListenerStoryboard listenStoryboard) {
		super(controller.getContext());
		mProvider = provider;
		mListenerStoryboard = listenStoryboard;

		final AppCompatActivity context = controller.getContext();

		mBtnSize = UIProperties.dipToPix(40);

		mViewHints = new ViewHints(controller.getContext(), provider);
		addView(mViewHints);
		setFocusableInTouchMode(false);
		mViewHints.setVisibility(View.GONE);


		mBtnPrev = new Button(context);
		mBtnPrev.setBackgroundResource(R.drawable.btn_prev);
		mBtnPrev.setOnClickListener(view -> {
			if (mViewNavPage.getListenerNavBar() == null || !mViewNavPage.getListenerNavBar().trySwitchToPrevSubgroup(true, false)) {
				if (mViewNavPage.getListenerNavBar() != null) {
					mViewNavPage.getListenerNavBar().trySwitchToNextSubgroup(false, false);
					mViewNavPage.getListenerNavBar().trySwitchToNextSubgroup(false, true);
				}
				mViewNavPage.switchToPreviousGroup();
			}
		});

		addView(mBtnPrev);
		mBtnNext = new Button(context);
		mBtnNext.setBackgroundResource(R.drawable.btn_next);
		// Mirror of the previous button: on a refused next-subgroup switch it calls the
		// previous-subgroup switch twice, then moves to the next group.
		mBtnNext.setOnClickListener(view -> {
			if (mViewNavPage.getListenerNavBar() == null || !mViewNavPage.getListenerNavBar().trySwitchToNextSubgroup(true, false)) {
				if (mViewNavPage.getListenerNavBar() != null) {
					mViewNavPage.getListenerNavBar().trySwitchToPrevSubgroup(false, false);
					mViewNavPage.getListenerNavBar().trySwitchToPrevSubgroup(false, true);
				}
				mViewNavPage.switchToNextGroup();
			}
		});

		addView(mBtnNext);


		mViewNavPage = new ViewFlowVectorNavPage(controller, prjNavigation);


		addView(mViewNavPage);
		setFocusableInTouchMode(false);
		setVisibility(GONE);

		// Forwards each hint request from the strip to the overlay one-to-one, so the strip never
		// holds the ViewHints itself.
		mViewNavPage.setListenerViewHints(new ViewHints.ListenerViewHints() {
			@Override
			public void showHintWithAllHelpLines() {
				mViewHints.showHintWithAllHelpLines();
			}

			@Override
			public void showHintWithDeleteLineOnly() {
				mViewHints.showHintWithDeleteLineOnly();
			}

			@Override
			public void showOnlyDarkBackground() {
				mViewHints.showOnlyDarkBackground();
			}

			@Override
			public void hideHints() {
				mViewHints.hideHints();
			}
		});
	}

	@Override
	public void setStartOfViewTools(int y) {
		mStartOfViewTools = y;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// do not handle event if user touches the upper part of the screen (means 'editor' tools)
		if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (!mViewNavPage.isHit(ev) || mProvider.isTouchEventHandledByViewEngine(ev, mStartOfViewTools))) {
			// A gesture that was claimed earlier is released here. The callback is posted, not
			// called at once, and reads the field when it runs.
			if (shouldBeInFrontOfEditorTools) {
				shouldBeInFrontOfEditorTools = false;
				this.post(() -> mListenerStoryboard.moveStoryboardToForeground(shouldBeInFrontOfEditorTools));
			}

			return false;
		}
		boolean consumed = false;
		final Rect touchRect = new Rect();

		// consume if positioned on a button, except ACTION_DOWN and ACTION_UP events
		mBtnNext.getHitRect(touchRect);
		// Moves and other non-DOWN/UP actions over a button count as consumed, so they never reach
		// the strip. DOWN and UP still reach the button through super.dispatchTouchEvent at the
		// end, which keeps clicks working.
		consumed |= touchRect.contains((int) ev.getX(), (int) ev.getY()) && (ev.getAction() != MotionEvent.ACTION_DOWN && ev.getAction() != MotionEvent.ACTION_UP);
		mBtnPrev.getHitRect(touchRect);
		consumed |= touchRect.contains((int) ev.getX(), (int) ev.getY()) && (ev.getAction() != MotionEvent.ACTION_DOWN && ev.getAction() != MotionEvent.ACTION_UP);

		if (!consumed && mViewNavPage.getVisibility() == View.VISIBLE) {
			consumed |= mViewNavPage.onTouch(ev);
		}

		// notify the storyboard of the ongoing consumed touch
		if (consumed != shouldBeInFrontOfEditorTools) {
			shouldBeInFrontOfEditorTools = consumed;
			mListenerStoryboard.moveStoryboardToForeground(shouldBeInFrontOfEditorTools);
		}

		// `|=` does not short-circuit, so the custom listener and super.dispatchTouchEvent run for
		// every event that gets past the early return, even one already consumed.
		consumed |= mTouchListener != null && mTouchListener.onTouch(this, ev);

		return consumed |= super.dispatchTouchEvent(ev);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		// Overridden to store the listener instead of registering it with View, so it is called
		// only from dispatchTouchEvent.
		mTouchListener = l;
	}

	@Override
	public void setListener(ListenerNavBar l) {
		mViewNavPage.setListenerNavBar(l);
	}

	@Override
	public synchronized void setGroupId(final GroupId grpId) {
		mViewNavPage.setGrpId(grpId);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int w = getMeasuredWidth();
		final int h = getMeasuredHeight();

		int x1 = UIProperties.GetPadding();
		int y1 = h - mBtnPrev.getMeasuredHeight() - UIProperties.GetPadding();

		mBtnPrev.layout(x1, y1, x1 + mBtnPrev.getMeasuredWidth(), y1 + mBtnNext.getMeasuredHeight());


		// The next button mirrors the previous one at the right edge. Both share y1, the bottom
		// edge minus padding.
		x1 = w - UIProperties.GetPadding() - mBtnNext.getMeasuredWidth();
		mBtnNext.layout(x1, y1, x1 + mBtnNext.getMeasuredWidth(), y1 + mBtnNext.getMeasuredHeight());


		// The strip spans the full width, so its content is shifted right past the previous
		// button: with padding 8, a 40px button and margin 4, the offset is 52.
		int offset = UIProperties.GetPadding() + mBtnPrev.getMeasuredWidth() + UIProperties.GetMargin();
		mViewNavPage.setStoryboardLeftOffset(offset);
		x1 = 0;
		y1 = h - mViewNavPage.getMeasuredHeight() - UIProperties.GetPadding();
		mViewNavPage.layout(x1, 0, x1 + w, y1 + mViewNavPage.getMeasuredHeight());

		// The hints start at h minus the strip height, the strip's top edge, and are as tall as
		// the strip.
		y1 += UIProperties.GetPadding();
		mViewHints.layout(x1, y1, x1 + w, y1 + mViewNavPage.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);

		final int m = MeasureSpec.makeMeasureSpec(mBtnSize, MeasureSpec.EXACTLY);
		mBtnPrev.measure(m, m);
		mBtnNext.measure(m, m);

		// The strip width is what remains after both buttons, two margins and the horizontal
		// padding: 1080 − 120 − 12 − 12 − 120 = 816 with zero padding, 120px buttons and a 12px
		// margin.
		final int mw = MeasureSpec.makeMeasureSpec(
				w - getPaddingLeft() - mBtnPrev.getMeasuredWidth() - UIProperties.GetMargin() - UIProperties.GetMargin() - mBtnNext.getMeasuredWidth() - getPaddingRight(),
				MeasureSpec.EXACTLY);
		final int mh = MeasureSpec.makeMeasureSpec(h - mViewNavPage.getPaddingBottom(), MeasureSpec.AT_MOST);

		mViewNavPage.measure(mw, mh);

		// The reported height is the full spec size plus vertical padding, not the size of any
		// child.
		int mHeight = MeasureSpec.getSize(heightMeasureSpec) + getPaddingTop() + getPaddingBottom();
		mViewHints.measure(widthMeasureSpec, heightMeasureSpec);


		setMeasuredDimension(w, mHeight);

		if (mShowNavOnNextMeasure) {
			if (mViewNavPage != null) {
				mShowNavOnNextMeasure = false;
				mViewNavPage.show();
			}
		}
	}

	@Override
	public int getSolidHeight() {

		// The height that stays covered by the strip, as opposed to the full measured height.
		return getPaddingTop() + getPaddingBottom() + mViewNavPage.getSolidHeight();
	}


	@Override
	public void enableDnDMode() {
		mViewNavPage.enableDnDMode();
	}

	@Override
	public void disableDnDMode() {
		mViewNavPage.disableDnDMode();
	}

	@Override
	public void show() {
		// The strip is shown later, in onMeasure. hide() by contrast hides the strip at once.
		mShowNavOnNextMeasure = true;
		setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(GONE);
		mViewNavPage.hide();
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	@Override
	public void updateGroupState(GroupId grpId) {
		mViewNavPage.updateGroupState(grpId);
	}

	@Override
	public void updateAllGroupStates() {
		mViewNavPage.updateAllGroupStates();
	}

	@Override
	public void onGroupAdded(GroupId groupId) {
		mViewNavPage.onGroupAdded(groupId);
	}

	@Override
	public void onGroupRemoved(GroupId groupId) {
		mViewNavPage.onGroupRemoved(groupId);
	}

	@Override
	public RectF getViewRectOfNavElement(GroupId groupId) {
		return mViewNavPage.getViewRectOfNavElement(groupId);
	}

	@Override
	public void destroy() {
		// Clears the strip's preview engine and does nothing else.
		mViewNavPage.setPreviewEngine(null);
	}

	@Override public void setPreviewEngine(IGroupPreviewEngine eng) {mViewNavPage.setPreviewEngine(eng);}

	@Override
	public boolean getRespectInLayout() {
		return mRespectInLayout;
	}

	@Override
	public void setRespectInLayout(boolean enabled) {
		mRespectInLayout = enabled;
	}

	@Override
	public void setPageDotsVisible(boolean vis) {
		// A GONE strip is skipped by dispatchTouchEvent, so hiding the dots also stops the strip
		// from receiving touches.
		if (!vis) {
			mViewNavPage.setVisibility(GONE);
		} else {
			mViewNavPage.setVisibility(VISIBLE);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	public interface ViewFlowNavigationProvider {
		/**
		 * If there is an empty 2-page double append after a page delete operation
		 *
		 * @return true if there is this case, else false
		 */
		boolean isEmptyDoublePageAppendedAfterPageDelete();

		/**
		 * Check if touch event was actually handled by the view engine, else return false.
		 *
		 * @param ev touch event
		 * @return true - if the event was handled, else false.
		 */
		boolean isTouchEventHandledByViewEngine(MotionEvent ev, int editorTopY);

		/**
		 * Check if hints should be shown
		 *
		 * @return true - if hints could be shown, else false.
		 */
		boolean shouldShowStoryboardHints();
	}
}
