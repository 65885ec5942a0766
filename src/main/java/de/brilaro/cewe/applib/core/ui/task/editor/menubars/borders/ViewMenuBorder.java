/*
 * Border editing menu bar for the editor: a header with a title and a loading icon, a content area
 * that edits border settings, and a footer with an apply-scope spinner plus delete and apply
 * buttons. setSettings picks the given, last-used or default settings, fills the content and
 * rebuilds the spinner choices. Edits from the content view reach onChangePreviewSettings together
 * with the current apply type. Footer buttons run runnables installed through MenuButtons when
 * present, otherwise they call the listener. On hide the settings go to onSetSettings and are kept
 * statically as the fallback for a later setSettings(null).
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.borders;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilMenuBar;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.ViewMenuBar;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects.AbleToMatchParent;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.border.BorderFactory;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.cewe.wdyppm.v1.border.BorderTemplate;
import de.brilaro.property.Properties;

import java.util.ArrayList;
import java.util.List;

public class ViewMenuBorder extends ViewMenuBar {

	/**
	 * Callbacks from the menu: preview changes and apply-type changes carry the settings and
	 * scope, apply and remove are plain events, and onSetSettings is sent from onHide.
	 */
	public interface ListenerMenuBorder {
		void onChangePreviewSettings(BorderSettings settings, ApplyType type);

		void onChangeApplyType(BorderSettings settings, ApplyType type);

		void onApply();

		void onRemove();

		void onSetSettings(BorderSettings settings, ApplyType type);
	}

	/**
	 * Lets the content view take over the footer: enable swaps the apply and remove buttons to its
	 * own actions, and disable restores the previous state.
	 */
	public interface MenuButtons {
		void enableMenuButtons(Runnable btnApply, Runnable btnRemove);

		void disableMenuButtons();
	}

	/**
	 * Order matches the spinner positions 0, 1 and 2 handled in the item-selected listener.
	 */
	public enum ApplyType {
		FOR_SELECTION,
		FOR_GROUP,
		FOR_ALL_GROUPS
	}
	
	/**
	 * Alpha used whenever the loading icon is hidden, both at creation and in
	 * setLoadingIconVisible(false).
	 */
	private final float LOAD_BMP_ALPHA_DISABLE = 0f;
	
	/*
	 * Content
	 */
	protected UIS_Editor mEditor;

    protected TextView mTextTitle;
    private ViewBorderFrameLayout mContentView;
    private ViewImage mBmpLoading;
	private LayoutFrame mFooterFrameLayout;
	private LinearLayout mLFooter;

	private LinearLayout mViewLLSelection;
	private Spinner mSpinnerTypeApply;
	private ViewIconTextFixedWidth mBtnApply;
	private ViewIconTextFixedWidth mBtnRemove;

	private View mViewSplitter;
	private Runnable mMenuBtnRunApply;
	private Runnable mMenuBtnRunRemove;
	private Runnable mMenuBtnRunApplyAll;
	private Runnable mMenuBtnRunCancel;
	/*
	 * Layout
	 */

	private LayoutEffects mEffectView;
	
	/*
	 * Data
	 */
	private BorderSettings mSettings;
	private ApplyType mApplyType = ApplyType.FOR_SELECTION;
	private ListenerMenuBorder mListener;
	/**
	 * Static, so it is shared by all instances; it outlives a single menu and feeds setSettings
	 * when it is called with null.
	 */
	private static BorderSettings mLastUsedBorderSettings;

	private MenuButtons mMenuButtons;


	public ViewMenuBorder(UIS_Editor editor) {
		super(editor.getContext());
		// The anonymous implementation remembers the button visibilities from before enable, so
		// that disable can put them back.
		mMenuButtons = new MenuButtons() {
			boolean enabledBefore = false;
			int btnVisApply;
			int btnVisApplyAll;
			int btnVisRemove;
			int btnVisCancel;

			@Override
			public void enableMenuButtons(Runnable btnApply, Runnable btnRemove) {
				mMenuBtnRunApply = btnApply;
				mMenuBtnRunRemove = btnRemove;
				// Visibilities are captured before they are changed; disable restores exactly
				// these values.
				btnVisApply = mBtnApply.getVisibility();
				btnVisRemove = mBtnRemove.getVisibility();
				mBtnApply.setVisibility(btnApply != null ? View.VISIBLE : View.GONE);
				mBtnRemove.setVisibility(btnRemove == null ? View.GONE : View.VISIBLE);

				// While the content view controls the buttons, the scope picker and its splitter
				// are hidden because the apply type does not apply.
				mViewSplitter.setVisibility(View.GONE);
				mViewLLSelection.setVisibility(View.GONE);
				enabledBefore = true;
			}

			@Override
			public void disableMenuButtons() {
				// Makes disable a no-op unless enable ran first, so the saved visibilities are
				// never restored before they have been captured.
				if (!enabledBefore) {
					return;
				}
				enabledBefore = false;

				// With the runnables cleared, the click handlers fall back to the listener's
				// onApply and onRemove.
				mMenuBtnRunApply = null;
				mMenuBtnRunApplyAll = null;
				mMenuBtnRunRemove = null;
				mMenuBtnRunCancel = null;
				mBtnApply.setVisibility(btnVisApply);
				mBtnRemove.setVisibility(btnVisRemove);

				mViewSplitter.setVisibility(View.VISIBLE);
				mViewLLSelection.setVisibility(View.VISIBLE);
			}
		};
		// mEditor and mMenuButtons must both be set before LayoutEffects is built, because its
		// constructor hands them to the content view.
		mEditor = editor;
		mEffectView = new LayoutEffects(editor.getContext());
		addView(mEffectView);
	}

	@Override
	protected void onHide() {
		if (mListener != null) {
			mListener.onSetSettings(mSettings, mApplyType);
		}
		if (mSettings != null) {
			mLastUsedBorderSettings = mSettings;
		}
	}

	@Override
	protected void onShow() {

	}


	/**
	 * Centers the view on the selected area and pushes it to one side, depending on which half of
	 * the viewport the selection sits in. The test is the same in both orientations. For example,
	 * with a viewport width of 1000, a selection at left 600 and width 200 has its center at 700,
	 * which is greater than 500, so the measured width is negated before it is passed to
	 * resetViewMatrix.
	 */
	public void centerOnPreview() {
		Area selArea = (Area) mEditor.getPrjEngineCtrl().getSelArea();
		RectF selRect = mEditor.getPrjEngineCtrl().getEngineTouch().getBounds(selArea);
		float width = getMeasuredWidth();
		RectF selWinBounds = mEditor.getPrjEngineCtrl().getSelAreaWindowBounds();

		if (mEditor.getPrjEngineCtrl().getProjectOrientation().getRotationDegree() % 180 == 0) {
			if ((selWinBounds.left+ selWinBounds.width()/2) > (mEditor.getPrjEngineCtrl().getEngineTouch().getViewportWidth()/2)) {
				width *= -1;
			}
		} else {
			if ((selWinBounds.left+ selWinBounds.width()/2) > (mEditor.getPrjEngineCtrl().getEngineTouch().getViewportWidth()/2)) {
				width *= -1;
			}
		}
		mEditor.getPrjEngineCtrl().getEngineTouch().resetViewMatrix(true, selRect, 50f, width);
	}

	public void setListenerMenuBorder(ListenerMenuBorder listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener == null) {
			return false;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Fallback chain: the argument, then the last used settings, then the first template of the
	 * "bordercolorstroke" border. The result of Properties.mixedCopy is what is stored and shown,
	 * not the argument itself.
	 */
	public void setSettings(BorderSettings settings) {
		if (settings == null) {
			settings = mLastUsedBorderSettings;
			if (settings == null) {
				settings = ((BorderTemplate) BorderFactory.getBorder("bordercolorstroke").getTemplates().get(0))
					.modifiableSettings();
			}
		}

		mSettings = Properties.mixedCopy(settings);

        mContentView.createContent(mSettings);
		mTextTitle.setText(ViewBorderFactory.getName(mSettings, getResources()));

		List<String> list = new ArrayList<String>();
		list.add(getContext().getString(R.string.apply_selection));
		list.add(getContext().getString(R.string.uiseditorcalendar_colorscheme_thispage));
		// The all-pages option is only offered when the project has more than one group. With a
		// single group the spinner has two entries, so position 2 cannot be chosen.
		if (((ProjectDocument) mEditor.getProject().getModel().get()).getGroups().size() > 1) {
			list.add(getContext().getString(R.string.uiseditorcalendar_colorscheme_allpages));
		}

		// Replaces the three-entry adapter built in LayoutEffects with the list that fits this
		// project.
		mSpinnerTypeApply.setAdapter(mEffectView.createAdapterTypeApply(list));
	}

	/**
	 * View.post runs the change on the UI thread, so this can be called from background work. A
	 * hidden icon gets both GONE and alpha 0.
	 */
	public void setLoadingIconVisible(boolean visible) {
		post(new Runnable() {
            @Override
            public void run() {
				if (visible) {
					mBmpLoading.setVisibility(View.VISIBLE);
					mBmpLoading.setAlpha(1f);
				} else {
					mBmpLoading.setVisibility(View.GONE);
					mBmpLoading.setAlpha(LOAD_BMP_ALPHA_DISABLE);
				}
            }
		});
	}

	/**
	 * Stacks its children vertically: header (title and loading icon), a top line, the centered
	 * content, a bottom line and the centered footer.
	 */
	private class LayoutEffects extends ViewGroup {
		private final static int SIZE_HEADER_DIP = 45;

		private final static int MARGIN_DIP = 5;

		private View mViewLineTop;
		private View mViewLineBottom;


		private static final int COLOR_LINE = 0xFF393C3F;

		private final int mHeaderHeight;
		private final int mMargin;
		private final int contentWidth;

		public LayoutEffects(Context context) {
			super(context);

			// Header height is 45 dip, or 30 dip on smartphones.
			if (!UIProperties.IsScreenSmarphone()) {
				mHeaderHeight = UIProperties.dipToPix(SIZE_HEADER_DIP);
			} else {
				mHeaderHeight = UIProperties.dipToPix(SIZE_HEADER_DIP - 15);
			}

			mMargin = UIProperties.dipToPix(MARGIN_DIP);
			// Fixed content width: 300 dip on smartphones, 400 dip on small tablets, 500 dip
			// otherwise; onMeasure always uses it as this view's width.
			contentWidth = UIProperties.dipToPix(UIProperties.IsScreenSmarphone() ? 300 : (UIProperties
                .IsScreenTabletSmall() ? 400 : 500));

			/*
			 * Title with icon
			 */
			mTextTitle = new TextView(context);
			mTextTitle.setGravity(Gravity.CENTER);
			mTextTitle.setTextColor(Color.WHITE);
			addView(mTextTitle);

			mBmpLoading = new ViewImage(context);
			mBmpLoading.setBitmapMaxHeightDIP(R.drawable.global_ic_action_navigation_refresh_light, 20);
			mBmpLoading.setAlpha(LOAD_BMP_ALPHA_DISABLE);
			addView(mBmpLoading);

			/*
			 * Content View
			 */
			mContentView = new ViewBorderFrameLayout(context, mMenuButtons, mEditor.getRecentColorController());
			mContentView.setMaximumWidth(contentWidth);
			mContentView.setListener(new ViewBorderFrameLayout.ViewBorderFrameLayoutListener() {

				@Override
				public void onInvalidate() {

				}

				@Override
				public void onChangeFooterToSelectColor(View v) {
					// A null view means the content is done picking a color, so the default footer
					// comes back; any other view replaces the footer.
					if (v == null) {
						mFooterFrameLayout.switchView(mLFooter);
					} else {
						mFooterFrameLayout.switchView(v);
					}
				}

				@Override
				public void onChangeProperties(BorderSettings settings) {
					// Forwards each content edit for preview together with the apply type
					// currently chosen in the spinner.
					mListener.onChangePreviewSettings(settings, mApplyType);
				}

			});
			addView(mContentView);


			/*
			 * Footer
			 */

			mLFooter = new LinearLayout(context);
			mLFooter.setGravity(Gravity.CENTER);
			int pad = UIProperties.GetPadding();
			if (!UIProperties.IsScreenSmarphone()) {
				mLFooter.setPadding(pad, pad, pad, pad);
			} else {
				mLFooter.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
			}

			// Frame that shows either the default footer or a view supplied by the content view
			// through onChangeFooterToSelectColor.
			mFooterFrameLayout = new LayoutFrame(context);
			mFooterFrameLayout.addView(mLFooter);
			addView(mFooterFrameLayout);


			/*
			 * Apply on:
			 */
			mViewLLSelection = new LinearLayout(getContext());
			mViewLLSelection.setOrientation(LinearLayout.VERTICAL);
			mViewLLSelection.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams paramLLSel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramLLSel.rightMargin = pad * 2;
			mLFooter.addView(mViewLLSelection, paramLLSel);

			TextView text = new TextView(context);
			text.setGravity(Gravity.LEFT);
			text.setTextColor(Color.WHITE);
			text.setText(R.string.apply_on);
			LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mViewLLSelection.addView(text, paramText);

			// All three options are present initially; setSettings later drops the last one for
			// single-group projects.
			List<String> list = new ArrayList<String>();
			list.add(getContext().getString(R.string.apply_selection));
			list.add(getContext().getString(R.string.uiseditorcalendar_colorscheme_thispage));
			list.add(getContext().getString(R.string.uiseditorcalendar_colorscheme_allpages));

			final AdapterTypeApply adapter = createAdapterTypeApply(list);

			mSpinnerTypeApply = new Spinner(getContext());
			mSpinnerTypeApply.setBackgroundResource(R.drawable.global_spinner_default_holo_dark);
			mSpinnerTypeApply.setAdapter(adapter);
			LinearLayout.LayoutParams paramsSpin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mViewLLSelection.addView(mSpinnerTypeApply, paramsSpin);

			mSpinnerTypeApply.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Maps the spinner position to the scope. An unexpected position keeps the
					// previous type, but the listener is still notified.
					switch (position) {
					case 0:
						mApplyType = ApplyType.FOR_SELECTION;
						break;
					case 1:
						mApplyType = ApplyType.FOR_GROUP;
						break;
					case 2:
						mApplyType = ApplyType.FOR_ALL_GROUPS;
						break;
					default:
						break;
					}
					if (mListener != null) {
						mListener.onChangeApplyType(mSettings, mApplyType);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});


			/*
			 * Splitter
			 */
			mViewSplitter = new View(context);
			mViewSplitter.setBackgroundColor(COLOR_LINE);
			LinearLayout.LayoutParams paramSpl = new LinearLayout.LayoutParams(UIProperties.dipToPix(1), LayoutParams.MATCH_PARENT);
			paramSpl.rightMargin = pad * 2;
			paramSpl.topMargin = pad;
			paramSpl.bottomMargin = pad;

			mLFooter.addView(mViewSplitter, paramSpl);

			/*
			 * Delete Button
			 */
			mBtnRemove = UtilMenuBar.createButton(context, R.drawable.uis_editor_discard_in_frame_layout,
                R.string.delete, 1);
			// A runnable installed via MenuButtons takes precedence. Otherwise the settings become
			// the last-used fallback and are cleared, so a later onHide reports null and does not
			// overwrite that fallback.
			mBtnRemove.setOnClickListener(v -> {
                if (mMenuBtnRunRemove != null) {
                    mMenuBtnRunRemove.run();
                    return;
                }
				mLastUsedBorderSettings = mSettings;
				mSettings = null;
				if (mListener != null) {
					mListener.onRemove();
				}
            });

			LinearLayout.LayoutParams paramBtnRm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramBtnRm.rightMargin = pad * 2;
			mLFooter.addView(mBtnRemove, paramBtnRm);

			/*
			 * Apply Button
			 */
			mBtnApply = UtilMenuBar.createButton(context, R.drawable.icon_accept, R.string.button_apply, 1);
			// Same precedence as delete: the installed runnable first, then the listener's
			// onApply.
			mBtnApply.setOnClickListener(v -> {
                if (mMenuBtnRunApply != null) {
                    mMenuBtnRunApply.run();
                    return;
                }
				if (mListener != null) {
					mListener.onApply();
				}
            });

			LinearLayout.LayoutParams paramBtnApply = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			mLFooter.addView(mBtnApply, paramBtnApply);


			mViewLineTop = new View(context);
			mViewLineTop.setBackgroundColor(COLOR_LINE);
			addView(mViewLineTop);

			mViewLineBottom = new View(context);
			mViewLineBottom.setBackgroundColor(COLOR_LINE);
			addView(mViewLineBottom);

		}

		/**
		 * Collapsed cells use the platform spinner item layout and the list uses the one-line
		 * drop-down layout, though both getView overrides build their own TextViews.
		 */
		AdapterTypeApply createAdapterTypeApply(List<String> opts) {
			AdapterTypeApply apply = new AdapterTypeApply(getContext(), android.R.layout.simple_spinner_item, opts);
			apply.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			return apply;
		}

		@Override
		protected void onLayout(boolean change, int left, int top, int right, int bottom) {
			int width = this.getMeasuredWidth();
			int l, t;

			/*
			 * Title
			 */
            t = mHeaderHeight / 2 - mTextTitle.getMeasuredHeight() / 2;
			l = mMargin;
            mTextTitle.layout(l, t, l + mTextTitle.getMeasuredWidth(), t + mTextTitle.getMeasuredHeight());

			t = mHeaderHeight / 2 - mBmpLoading.getMeasuredHeight() / 2;
			l = mTextTitle.getMeasuredWidth() + (2 * mMargin);
            mBmpLoading.layout(l, t, l + mBmpLoading.getMeasuredWidth(), t + mBmpLoading.getMeasuredHeight());

			/*
			 * Line
			 */
            l = 0;
			// The title is measured EXACTLY at header height, so its bottom equals the header
			// height and the line starts just below the header.
			t = mTextTitle.getBottom();
			mViewLineTop.layout(l, t, l + width, t + mViewLineTop.getMeasuredHeight());

			/*
			 * Content View
			 */
			t = t + mViewLineTop.getMeasuredHeight();
			// The content and, below, the footer are centered horizontally within the measured
			// width.
			l = width / 2 - mContentView.getMeasuredWidth() / 2;
			mContentView.layout(l, t, l + mContentView.getMeasuredWidth(), t + mContentView.getMeasuredHeight());

			/*
			 * 2. Line
			 */
			
			l = 0;
			t = mContentView.getBottom();
			mViewLineBottom.layout(l, t, l + width, t + mViewLineBottom.getMeasuredHeight());

			/*
			 * Footer
			 */

			t = t + mViewLineBottom.getMeasuredHeight();
			l = width / 2 - mFooterFrameLayout.getMeasuredWidth() / 2;
			mFooterFrameLayout.layout(l, t, l + mFooterFrameLayout.getMeasuredWidth(), t + mFooterFrameLayout.getMeasuredHeight());
			
		}

		

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			/*
			 * Title
			 */
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			mTextTitle.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(mHeaderHeight, View.MeasureSpec.EXACTLY)
			);
			
			mBmpLoading.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
			);
			
			mViewLineTop.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec
				.makeMeasureSpec(
					1, View.MeasureSpec.EXACTLY
				));

			mViewLineBottom.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec
				.makeMeasureSpec(
					1, View.MeasureSpec.EXACTLY
				));
			/*
			 * Measure the footer
			 */
			mFooterFrameLayout.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
			);

			/*
			 * Content View
			 */

			int contentSpaceHeight = height - mHeaderHeight - mFooterFrameLayout.getMeasuredHeight() - mViewLineTop.getMeasuredHeight() - mViewLineBottom.getMeasuredHeight();
			mContentView.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(contentSpaceHeight, View.MeasureSpec.AT_MOST)
			);

			// The measured width is always contentWidth, whatever width the parent offers.
			int selectedWidth = contentWidth;
			View child = mContentView.getChildAt(0);
			// If the content came out narrower than contentWidth, its first child is remeasured as
			// MATCH_PARENT at exactly contentWidth, keeping the measured height, then set back to
			// WRAP_CONTENT so the next pass starts from wrapped content again.
			if (child != null && (selectedWidth > mContentView.getMeasuredWidth())) {
				/*
				 * Stretch the content to the fixed width, then restore its wrap_content params
				 */
				if (child instanceof AbleToMatchParent) {
					((AbleToMatchParent) child).setMatchParent();
					child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					mContentView.measure(View.MeasureSpec.makeMeasureSpec(selectedWidth, View.MeasureSpec
                        .EXACTLY),
						View.MeasureSpec.makeMeasureSpec(mContentView.getMeasuredHeight(), View
							.MeasureSpec.EXACTLY));
					child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					((AbleToMatchParent) child).setWrapContent();
				} else {
					child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					mContentView.measure(View.MeasureSpec.makeMeasureSpec(selectedWidth, View.MeasureSpec
                        .EXACTLY),
						View.MeasureSpec.makeMeasureSpec(mContentView.getMeasuredHeight(), View
							.MeasureSpec.EXACTLY));
					child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
			}

			// Height is the sum of the header, content, footer and both lines, matching the
			// positions used in onLayout.
			setMeasuredDimension(selectedWidth,
				mHeaderHeight + mContentView.getMeasuredHeight() +
					mFooterFrameLayout.getMeasuredHeight() + mViewLineTop.getMeasuredHeight() + mViewLineBottom
					.getMeasuredHeight()
			);


		}

		/**
		 * Spinner adapter that builds its own white-text cells instead of inflating the given
		 * layout resources.
		 */
		class AdapterTypeApply extends ArrayAdapter<String> {

			private static final int HEIGHT_DPI = 48;
			private final int mHeight = UIProperties.dipToPix(HEIGHT_DPI);

			public AdapterTypeApply(Context context, int textViewResourceId, List<String> objects) {
				super(context, textViewResourceId, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cellView;

				// A recycled cell is reused as is, since it was built by this method with the same
				// styling.
				if (convertView == null) {
					cellView = new TextView(getContext());
					cellView.setTextColor(Color.WHITE);

				} else {
					cellView = (TextView) convertView;
				}

				cellView.setText(getItem(position));

				return cellView;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView cellView;

				// Drop-down cells are centered 18 sp white text with a 48 dip minimum height, a
				// dark background and horizontal padding equal to the UI margin.
				if (convertView == null) {
					cellView = new TextView(getContext());
					cellView.setTextColor(Color.WHITE);
					cellView.setGravity(Gravity.CENTER);
					cellView.setTextSize(18);
					cellView.setMinHeight(mHeight);
					cellView.setBackgroundColor(0xFF303030);

					int margin = UIProperties.GetMargin();
					cellView.setPadding(margin, cellView.getPaddingTop(), margin, cellView.getPaddingBottom());

				} else {
					cellView = (TextView) convertView;
				}

				cellView.setText(getItem(position));

				// Hides the vertical scrollbar of the drop-down list that hosts these cells.
				parent.setVerticalScrollBarEnabled(false);

				return cellView;
			}
		}

	}


}
