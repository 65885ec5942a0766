/*
 * Shows the settings of one selected filter out of a working list of effects, in a header with a
 * position counter, a loading spinner and a stack button, a content area, and a footer of delete,
 * cancel and apply buttons. setProperties copies the caller's list and selects its last entry; the
 * stack view and removeEffect change the selection, and changeHeader refreshes the title and
 * content to match. Edits and button presses reach the EffectBarListener, usually with the whole
 * working list. The inner LayoutEffects constructor assigns the outer view fields, so it must run
 * before anything touches them, and touches are dropped until a listener is set.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.android.views.ViewImage;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilMenuBar;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.ViewMenuBar;
import de.brilaro.cewe.wdyppm.v1.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu bar for editing the stack of effects of the selected area.
 */
public class ViewMenuEffect extends ViewMenuBar {


	/**
	 * Callbacks for the owner of the bar; every list passed is this bar's private working copy,
	 * not the list given to setProperties.
	 */
	public interface EffectBarListener {
		void onChangeFilterSettings(List<FilterSettings> listProperties);

		/**
		 * The index comes from indexOf on the working list, so it is -1 for an effect that list
		 * does not hold.
		 */
		void onChangeCurrentFilter(int index);

		/**
		 * isEmpty is true when the removal left no effects; in that case the bar has not refreshed
		 * its header or content.
		 */
		void onRemove(List<FilterSettings> listProperties, boolean isEmpty);

		void onApply(List<FilterSettings> listProperties);

		void onCancel();
	}

	protected TextView mTextTitle;

	private LayoutEffects mEffectView;
	private StackEffects mStackView;
	/**
	 * Private copy made by setProperties, so removals here never change the caller's list.
	 */
	private List<FilterSettings> mListProperties;
	/**
	 * Currently selected entry, taken from mListProperties; indexOf and remove locate it by
	 * equals.
	 */
	private FilterSettings mProperties;
	private ImageButton mBtnStack;
	/**
	 * Holds either the button row mLFooter or a color selector view supplied by the content area.
	 */
	private LayoutFrame mFooterFrameLayout;
	private ViewIconTextFixedWidth mBtnCancel;
	private LinearLayout mLFooter;
	private GenericFrameLayout mContentView;
	private EffectBarListener mListener;

	protected UIS_Editor mEditor;

	private ViewImage mBmpLoading;

	public ViewMenuEffect(Context context, RecentColorController recentColorController, UIS_Editor editor) {
		super(context);
		mEditor = editor;
		// Built before the stack listener and addView because its constructor fills in mTextTitle,
		// mContentView, mFooterFrameLayout and the other shared view fields.
		mEffectView = new LayoutEffects(context, recentColorController);

		mStackView = new StackEffects(context);
		mStackView.setListener(new StackEffects.IStackEffects() {

			@Override
			public void openViewEffect(FilterSettings effect, boolean addeffectIsChoosen) {

				// Puts the button row back in the footer in case a color selector had replaced it.
				if (!mFooterFrameLayout.equals(mLFooter)) {
					mFooterFrameLayout.switchView(mLFooter);
				}

				int index = mListProperties.indexOf(effect);
				mListener.onChangeCurrentFilter(index);
				mProperties = effect;
				mContentView.createContent(effect);

				changeHeader();

				// Returns from the stack list to the effect editor layout.
				switchView(mEffectView);

			}
		});


		addView(mEffectView);
	}


	public void setBtnCancelVisible(boolean visible) {
		mBtnCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isBtnCancelVisible() {
		return mBtnCancel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Recenters the engine view on the selected area, shifted sideways by this bar's measured
	 * width.
	 */
	public void centerOnPreview() {
		Area area = (Area) mEditor.getPrjEngineCtrl().getSelArea();
		RectF orig = mEditor.getPrjEngineCtrl().getEngineTouch().getBounds(area);
		float centerX = getMeasuredWidth();
		RectF transToScreen = mEditor.getPrjEngineCtrl().getSelAreaWindowBounds();
		int rotation = mEditor.getPrjEngineCtrl().getProjectOrientation().getRotationDegree();
		// Whether the rotation is a multiple of 180 degrees or not, the side is decided the same
		// way: the area's horizontal centre on screen against half the viewport width. Example:
		// viewport 1000, area left 600 and width 200 gives centre 700 > 500, so rightHand is true.
		boolean rightHand = rotation % 180 == 0 ? transToScreen.left + transToScreen.width() / 2F > mEditor
			.getPrjEngineCtrl().getEngineTouch().getViewportWidth() / 2 : transToScreen.left + transToScreen.width() / 2F > mEditor
			.getPrjEngineCtrl().getEngineTouch().getViewportWidth() / 2;

		// On the right-hand side the offset is passed negated, e.g. a bar width of 400 becomes
		// -400.
		if (rightHand) {
			centerX *= -1;
		}

		mEditor.getPrjEngineCtrl().getEngineTouch().resetViewMatrix(true, orig, 50F, centerX);
	}


	@Override
	protected void onShow() {
		setBtnCancelVisible(true);
	}

	public void setListenerEffect(EffectBarListener l) {
		mListener = l;
	}

	/**
	 * A null list makes the ArrayList copy throw; an empty list leaves the stack view and header
	 * untouched.
	 */
	public void setProperties(List<FilterSettings> listKvEffects) {

		if (!mFooterFrameLayout.equals(mLFooter)) {
			mFooterFrameLayout.switchView(mLFooter);
		}

		mListProperties = getCloneList(listKvEffects);
		// The last entry becomes the selected effect; an empty list leaves no selection, which the
		// null check below guards.
		mProperties = mListProperties.isEmpty() ? null : mListProperties.get(mListProperties.size() - 1);

		if (mListProperties != null && mProperties != null) {
			mStackView.setListEffects(mListProperties, mProperties);
			changeHeader();
		}
	}


	/**
	 * Requires a non-null mProperties, since the title reads its filter id.
	 */
	private void changeHeader() {
		boolean showStack = mListProperties.size() > 1;


		// Rebuilds the content on a later pass of the UI queue rather than immediately.
		post(new Runnable() {
			@Override
			public void run() {
				mContentView.createContent(mProperties);
			}
		});


		String prefixCount = "";
		if (showStack) {
			// Example: three effects with the second selected gives the prefix "(2/3) "; with a
			// single effect there is no prefix.
			prefixCount = "(" + (mListProperties.indexOf(mProperties) + 1) + "/" + mListProperties.size() + ") ";
		}
		mTextTitle.setText(prefixCount + EffectsFactory.getStrEffect(getResources(), mProperties.filterId().get()));
		// The stack button is only offered when there is more than one effect to switch between.
		if (showStack) {
			mBtnStack.setVisibility(VISIBLE);
		} else {
			mBtnStack.setVisibility(GONE);
		}
	}


	private List<FilterSettings> getCloneList(List<FilterSettings> list) {
		return new ArrayList<FilterSettings>(list);
	}


	/**
	 * Does nothing until a listener is set.
	 */
	public void removeEffect() {
		if (mListener != null) {
			removeColorFromFavorites();
			int rtemovedIndex = mListProperties.indexOf(mProperties);
			mListProperties.remove(mProperties);

			boolean isEmpty = !(mListProperties.size() > 0);
			if (!isEmpty) {
				// Selection moves to the entry before the removed one. Example: in [A, B, C],
				// removing C (index 2) selects B at index 1; removing A (index 0) gives -1,
				// clamped to 0, which also selects B.
				rtemovedIndex--;
				if (rtemovedIndex < 0) {
					rtemovedIndex = 0;
				}

				mProperties = mListProperties.get(rtemovedIndex);

				mStackView.setListEffects(mListProperties, mProperties);
				changeHeader();

				switchView(mEffectView);

			}

			// Called after the working list and view are updated, for both the empty and non-empty
			// case.
			mListener.onRemove(mListProperties, isEmpty);

		}

	}


	/**
	 * Empty hook that removeEffect calls before removing; subclasses can override it.
	 */
	public void removeColorFromFavorites() {

	}


	/**
	 * Always reports the touch as consumed, so touches on the bar do not fall through to views
	 * beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false lets the event go to other views while no listener is set.
		if (mListener == null) {
			// ignore touches until a listener is set
			return false;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}


	/**
	 * Runs r at once when called on the main thread, otherwise queues it on this view so it runs
	 * on the UI thread later.
	 */
	void postIfNeeded(Runnable r) {
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			r.run();
		} else {
			post(r);
		}
	}


	/**
	 * Shows or hides the loading indicator.
	 */
	public void setLoadingIconVisible(final boolean visible) {
		// Safe to call from a background thread because the view changes go through postIfNeeded.
		postIfNeeded(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					mBmpLoading.setVisibility(VISIBLE);
					mBmpLoading.setAlpha(1.0f);
				} else {
					mBmpLoading.setVisibility(GONE);
					mBmpLoading.setAlpha(0.0f);
				}
			}
		});
	}

	@Override
	protected void onHide() {

	}

	/**
	 * Stacks header, top line, content, bottom line and footer vertically, and always reports
	 * contentWidth as its own width.
	 */
	private class LayoutEffects extends ViewGroup {
		private final int mHeaderHeight;
		private final int mSizeBtn;
		private final int mMargin;
		private View mViewLineTop;
		private View mViewLineBottom;
		private final int contentWidth;
		private static final int SIZE_HEADER_DIP = 45;
		private static final int SIZE_BTN_DPI = 45;
		private static final int MARGIN_DIP = 5;
		private static final int COLOR_LINE = 0XFF393C3F;

		public LayoutEffects(Context context, RecentColorController recentColorController) {
			super(context);

			// Smartphones get a 30 dip header and stack button instead of 45 dip.
			if (!UIProperties.IsScreenSmarphone()) {
				mHeaderHeight = UIProperties.dipToPix(SIZE_HEADER_DIP);
			} else {
				mHeaderHeight = UIProperties.dipToPix(30);
			}

			if (!UIProperties.IsScreenSmarphone()) {
				mSizeBtn = UIProperties.dipToPix(SIZE_BTN_DPI);
			} else {
				mSizeBtn = UIProperties.dipToPix(30);
			}

			mMargin = UIProperties.dipToPix(MARGIN_DIP);

			// Upper width for the content area and the width this layout reports in onMeasure.
			contentWidth = UIProperties.dipToPix(450, 350, 225, 200);
			mTextTitle = new TextView(context);
			mTextTitle.setGravity(Gravity.CENTER);
			mTextTitle.setTextColor(Color.WHITE);
			addView(mTextTitle);

			mBmpLoading = new ViewImage(context);
			mBmpLoading
				.setBitmapMaxHeightDIP(R.drawable.global_ic_action_navigation_refresh_light, 20);
			addView(mBmpLoading);

			mBtnStack = new ImageButton(context);
			mBtnStack.setImageResource(R.drawable.global_ic_action_manager_stack_light);
			mBtnStack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stack list is shown 180 dip wide with wrapped height.
					switchView(mStackView, new LayoutParams(UIProperties.dipToPix(180), ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			});
			addView(mBtnStack);

			mContentView = new GenericFrameLayout(context, recentColorController);
			mContentView.setMaximumWidth(contentWidth);
			mContentView.setListener(new GenericFrameLayout.IEffectBarGenericFrameLayout() {
				@Override
				public void onChangeProperties(FilterSettings kvEffect) {
					// Reports the whole working list rather than the single changed entry; unlike
					// the footer buttons, this assumes a listener has been set.
					ViewMenuEffect.this.mListener.onChangeFilterSettings(mListProperties);
				}

				@Override
				public void onInvalidate() {

				}

				@Override
				public void onChangeFooterToSelectColor(View viewSelColor) {
					// A null view means the color selection ended, so the button row returns.
					if (viewSelColor == null) {
						mFooterFrameLayout.switchView(mLFooter);
					} else {
						mFooterFrameLayout.switchView(viewSelColor);
					}
				}
			});

			addView(mContentView);

			mLFooter = new LinearLayout(context);
			mLFooter.setGravity(Gravity.CENTER);
			final int pad = UIProperties.GetPadding();

			if (!UIProperties.IsScreenSmarphone()) {
				mLFooter.setPadding(pad, pad, pad, pad);
			} else {
				mLFooter.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
			}

			mFooterFrameLayout = new LayoutFrame(context);
			mFooterFrameLayout.addView(mLFooter);
			addView(mFooterFrameLayout);

			View btnDelete = makeButton(R.drawable.uis_editor_discard_in_frame_layout, R.string.delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeEffect();
				}
			});
			LinearLayout.LayoutParams lpDisc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
				.WRAP_CONTENT);

			// Delete and cancel get a right margin of twice the padding; apply, the last button,
			// gets none.
			lpDisc.rightMargin = pad * 2;
			mLFooter.addView(btnDelete, lpDisc);
			mBtnCancel = makeButton(R.drawable.icon_content_delete, R.string.cancel);
			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCancel();
					}
				}
			});
			LinearLayout.LayoutParams lpReset = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
				.WRAP_CONTENT);
			lpReset.rightMargin = pad * 2;
			mLFooter.addView(mBtnCancel, lpReset);

			View btnApply = makeButton(R.drawable.icon_accept, R.string.button_apply);
			btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onApply(mListProperties);
					}
				}
			});
			LinearLayout.LayoutParams lpApply = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
				.WRAP_CONTENT);
			mLFooter.addView(btnApply, lpApply);

			mViewLineTop = new View(context);
			mViewLineTop.setBackgroundColor(COLOR_LINE);
			addView(mViewLineTop);

			mViewLineBottom = new View(context);
			mViewLineBottom.setBackgroundColor(COLOR_LINE);
			addView(mViewLineBottom);
		}

		private ViewIconTextFixedWidth makeButton(int idDrawable, int idStr) {
			return UtilMenuBar.createButton(getContext(), idDrawable, idStr, 1, Gravity.BOTTOM);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

			final int width = getMeasuredWidth();
			final int heightHeader = mHeaderHeight;
			// The title is measured at exactly the header height, so this top is 0 and its bottom
			// equals the header height.
			int top = heightHeader / 2 - mTextTitle.getMeasuredHeight() / 2;
			int left = mMargin;
			mTextTitle.layout(left, top, left + mTextTitle.getMeasuredWidth(), top + mTextTitle.getMeasuredHeight());

			// Pinned to the top-right corner of the layout.
			left = width - mBtnStack.getMeasuredWidth();
			top = 0;
			mBtnStack.layout(left, top, left + mBtnStack.getMeasuredWidth(), top + mBtnStack.getMeasuredHeight());

			// The spinner is placed only while visible, just right of the title.
			if (mBmpLoading.getVisibility() == VISIBLE) {
				top = heightHeader / 2 - mBmpLoading.getMeasuredHeight() / 2;
				left = mTextTitle.getMeasuredWidth() + mMargin * 2;
				mBmpLoading
					.layout(left, top, left + mBmpLoading.getMeasuredWidth(), top + mBmpLoading.getMeasuredHeight());
			}

			top = mTextTitle.getBottom();
			left = 0;
			mViewLineTop.layout(left, top, left + width, top
				+ mViewLineTop.getMeasuredHeight());

			top = mViewLineTop.getBottom();
			// Content and footer are centred horizontally; the separator lines span the full
			// width.
			left = width / 2 - mContentView.getMeasuredWidth() / 2;
			mContentView.layout(left, top, left + mContentView.getMeasuredWidth(), top + mContentView
				.getMeasuredHeight());

			top = mContentView.getBottom();
			left = 0;
			mViewLineBottom.layout(left, top, left + width, top + mViewLineBottom.getMeasuredHeight());

			top = mViewLineBottom.getBottom();
			left = width / 2 - mFooterFrameLayout.getMeasuredWidth() / 2;
			mFooterFrameLayout.layout(left, top, left + mFooterFrameLayout.getMeasuredWidth(), top + mFooterFrameLayout
				.getMeasuredHeight());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int w = MeasureSpec.getSize(widthMeasureSpec);
			int hMax = MeasureSpec.getSize(heightMeasureSpec);

			int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			int hSpec = MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY);
			mTextTitle.measure(wSpec, hSpec);

			wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			hSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			mBmpLoading.measure(wSpec, hSpec);

			// A new endless 500 ms rotation is attached on every measure pass, pivoting on the
			// spinner's current measured centre.
			RotateAnimation anim = new RotateAnimation(0, 360, mBmpLoading.getMeasuredWidth() / 2, mBmpLoading
				.getMeasuredHeight() / 2);
			anim.setDuration(500);
			anim.setRepeatCount(Animation.INFINITE);
			mBmpLoading.setAnimation(anim);

			wSpec = MeasureSpec.makeMeasureSpec(mSizeBtn, MeasureSpec.EXACTLY);
			hSpec = MeasureSpec.makeMeasureSpec(mSizeBtn, MeasureSpec.EXACTLY);
			mBtnStack.measure(wSpec, hSpec);

			wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			hSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY);
			mViewLineTop.measure(wSpec, hSpec);

			wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			hSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY);
			mViewLineBottom.measure(wSpec, hSpec);

			wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			hSpec = MeasureSpec.makeMeasureSpec(hMax, MeasureSpec.AT_MOST);
			mFooterFrameLayout.measure(wSpec, hSpec);

			// Example: hMax 600, header 90, footer 120 and two 1 px lines leave the content at
			// most 388 px.
			hSpec = MeasureSpec.makeMeasureSpec(hMax - mHeaderHeight - mFooterFrameLayout.getMeasuredHeight() - mViewLineTop
				.getMeasuredHeight() - mViewLineBottom.getMeasuredHeight(), MeasureSpec.AT_MOST);

			wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			mContentView.measure(wSpec, hSpec);

			int visibleBarW = contentWidth;

			// handle Matchparent
			View contentViewChild = mContentView.getChildAt(0);

			// When the content is narrower than contentWidth, its first child is measured again
			// stretched to contentWidth at the same height.
			if (contentViewChild != null && visibleBarW > mContentView.getMeasuredWidth()) {
				if (contentViewChild instanceof AbleToMatchParent) {
					final AbleToMatchParent p = (AbleToMatchParent) contentViewChild;
					p.setMatchParent();
					// MATCH_PARENT only lasts for this re-measure; the params are put back to
					// WRAP_CONTENT so the next pass starts from the natural size again.
					contentViewChild.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
						.WRAP_CONTENT));
					mContentView.measure(MeasureSpec.makeMeasureSpec(visibleBarW, MeasureSpec.EXACTLY), MeasureSpec
						.makeMeasureSpec(mContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
					contentViewChild.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
						.WRAP_CONTENT));
					p.setWrapContent();
				} else {
					contentViewChild
						.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					mContentView.measure(MeasureSpec.makeMeasureSpec(visibleBarW, MeasureSpec.EXACTLY), MeasureSpec
						.makeMeasureSpec(mContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
					contentViewChild.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
						.WRAP_CONTENT));
				}
			}

			// Height is the sum of header, content, footer and both lines; it is not limited to
			// hMax.
			int totalHeight = mHeaderHeight + mContentView.getMeasuredHeight() + mFooterFrameLayout
				.getMeasuredHeight() + mViewLineTop.getMeasuredHeight() + mViewLineBottom.getMeasuredHeight();

			setMeasuredDimension(visibleBarW, totalHeight);
		}
	}
}
