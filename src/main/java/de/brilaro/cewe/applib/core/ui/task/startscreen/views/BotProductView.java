/*
 * Fills the area below the header with up to three parts: a title on non-smartphone screens that
 * are not full height, a centred price disclaimer at the bottom that opens the price list, and a
 * horizontal scroller of square product tiles between them. createView builds these and derives
 * the tile size from the display height. addProduct appends tiles and can mark one as the anchor,
 * and scrollToAnchor then jumps to it. setArticleCategories replaces the disclaimer's click action
 * so the price list opens with the given categories.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer.DisclaimerType;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.lang.InterruptedRuntimeException;

import java.util.List;

/**
 * 
 * Fuellt den Bereich unter dem Header
 * 
 * Fuegt man diesem View mittels {@link #addProduct(View)} einen View hinzu, wird ein horizontal scrollbarer Bereich angelegt.
 * 
 * 
 */
public class BotProductView extends BotView {

	public static final boolean			ENABLE_SMOOTH_SCROLLING	= false;

	/**
	 * Constructors without a disclaimer type keep NORMAL. It is read through getPriceDisclaimer
	 * when createView sets the notice text.
	 */
	private PriceDisclaimer.DisclaimerType mDisclaimerType = PriceDisclaimer.DisclaimerType.NORMAL;

	private LinearLayout	mLlProducts;
	private HorizontalScrollView	mScrollView;
	/**
	 * Child index of the anchor tile in mLlProducts, or -1 when none is marked.
	 */
	private int						mAnchorPosition;

	private List<PriceListCategories> mCategories;

	/**
	 * Set when a touch cancels the scroll animator, so later update callbacks do not move the
	 * view.
	 */
	private boolean mAnimationCanceled;

	private TextView	mTxtTitle;
	private TextView	mTxtVatNotice;

	private ValueAnimator mSmoothScrollAnimator;

	/**
	 * Tile side length in pixels, set at the end of createView.
	 */
	protected int mDefaultSize;
	private int mShadowColor;
	private boolean mFullHeightView = false;

	public BotProductView(final ICeweScreen ceweScreen, DisclaimerType disclaimerType) {
		this(ceweScreen, disclaimerType, true);
	}

	public BotProductView(final ICeweScreen ceweScreen, DisclaimerType disclaimerType, boolean doButtonBack) {
		super(ceweScreen, doButtonBack);
		// Must be set before createView, which reads it for the notice text.
		mDisclaimerType = disclaimerType;
		createView(ceweScreen);
	}

	public BotProductView(final ICeweScreen ceweScreen, DisclaimerType disclaimerType, boolean doButtonBack, boolean fullHeightView) {
		super(ceweScreen, doButtonBack);
		mDisclaimerType = disclaimerType;
		// Must be set before createView, which reads it to skip the title and to choose larger
		// tile factors.
		mFullHeightView = fullHeightView;
		createView(ceweScreen);
	}

	public BotProductView(final ICeweScreen ceweScreen, boolean doButtonBack) {
		super(ceweScreen, doButtonBack);
		createView(ceweScreen);
	}

	public BotProductView(final ICeweScreen ceweScreen, boolean doButtonBack, boolean fullHeightView) {
		super(ceweScreen, doButtonBack);
		mFullHeightView = fullHeightView;
		createView(ceweScreen);
	}

	public BotProductView(final ICeweScreen ceweScreen) {
		super(ceweScreen);
		createView(ceweScreen);
	}

	@SuppressWarnings("ResourceType")
	private void createView(final ICeweScreen ceweScreen) {
		// Resets to "no anchor" when the view is built.
		mAnchorPosition = -1;

		// On smartphones or in full height mode mTxtTitle stays null, and the setTitle methods
		// then do nothing.
		if (!UIProperties.IsScreenSmarphone() && !mFullHeightView) {
			boolean custKruidvat = mCeweScreen.getUIController().getCEWE().getModule(CWMCustomization.class).isCustKruidvat();

			//TitleText
			mTxtTitle = new TextView(mContext);
			// An explicit id lets the scroll view be placed BELOW the title.
			mTxtTitle.setId(12345);
			mTxtTitle.setTextSize(ceweScreen.getTextSizeType(), ceweScreen.getTextSizeBig());

			RelativeLayout.LayoutParams rpTitle = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rpTitle.setMargins(ceweScreen.getMarginBig(), ceweScreen.getMarginMed(), 0, 0);
			rpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(mTxtTitle, rpTitle);

			// With this customization flag the title becomes white with a black shadow.
			if(custKruidvat){
				mTxtTitle.setTextColor(Color.WHITE);
				mShadowColor = Color.BLACK;
				enableShadowTitle();
			}
		}

		// VatNoticeText
		mTxtVatNotice = new TextView(mContext);
		// An explicit id lets the scroll view be placed ABOVE the notice when there is no back
		// button.
		mTxtVatNotice.setId(231);

        mTxtVatNotice.setTextSize(TypedValue.COMPLEX_UNIT_PT, UIProperties.pt(8, 5, 4));

		// The disclaimer string is rendered as HTML markup.
		mTxtVatNotice.setText(Html.fromHtml(getPriceDisclaimer()));
		mTxtVatNotice.setTextColor(Color.DKGRAY);

		// The first listener opens the price list with no categories. setArticleCategories
		// replaces it.
		mTxtVatNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCeweScreen.openPriceList(null, null);
			}
		});

		RelativeLayout.LayoutParams rpTxtVatNotice = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rpTxtVatNotice.addRule(ALIGN_PARENT_BOTTOM);
		rpTxtVatNotice.addRule(CENTER_HORIZONTAL);
		rpTxtVatNotice.setMargins(0, 0, 0, ceweScreen.getMarginSmall());
		addView(mTxtVatNotice, rpTxtVatNotice);

		//Scrollview
		mScrollView = new HorizontalScrollView(mContext) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				//avoid collision of auto and manual scrolling
				if (mSmoothScrollAnimator != null && mSmoothScrollAnimator.isRunning()) {
					mAnimationCanceled = true;
					mSmoothScrollAnimator.cancel();
				}

				return super.onTouchEvent(ev);
			}
		};
		mScrollView.setHorizontalScrollBarEnabled(false);

		RelativeLayout.LayoutParams rpLlProductsScroll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//center horizontally
		rpLlProductsScroll.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The scroller sits below the title if there is one, otherwise a medium margin below the
		// top. It sits above the back button if there is one, otherwise above the notice.
		if (mTxtTitle != null) {
			rpLlProductsScroll.addRule(RelativeLayout.BELOW, mTxtTitle.getId());
			rpLlProductsScroll.setMargins(0, 0, 0, 0);
		} else {
			rpLlProductsScroll.setMargins(0, ceweScreen.getMarginMed(), 0, 0);
		}

		if (getBackButtonId() != null) {
			rpLlProductsScroll.addRule(RelativeLayout.ABOVE, getBackButtonId());
		} else {
			rpLlProductsScroll.addRule(RelativeLayout.ABOVE, mTxtVatNotice.getId());
		}

		addView(mScrollView, rpLlProductsScroll);

		// linear layout
		mLlProducts = new LinearLayout(mContext);
		mLlProducts.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Wrap-content width lets the row grow past the screen and scroll sideways. Match-parent
		// height fills the scroller.
		mScrollView.addView(mLlProducts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		DisplayMetrics display = mCeweScreen.getContext().getResources().getDisplayMetrics();

		// The tile size is a fraction of the display height. Example: with a height of 1080 px on
		// a smartphone without full height, 0.6 * 1080 gives 648 px. On a big tablet in full
		// height mode, 0.68 * 1080 = 734.4, truncated to 734.
		int screenSmallestDimension = display.heightPixels;

		if (mFullHeightView) {
			if (UIProperties.IsScreenSmarphone())
				mDefaultSize = (int) (0.75f * screenSmallestDimension);
			else
				mDefaultSize = UIProperties.IsScreenTabletBig() ? (int) (0.68f * screenSmallestDimension) : (int) (0.63f * screenSmallestDimension);

		} else {
			if (UIProperties.IsScreenSmarphone())
				mDefaultSize = (int) (0.6f * screenSmallestDimension);
			else
				mDefaultSize = UIProperties.IsScreenTabletBig() ? (int) (0.58f * screenSmallestDimension) : (int) (0.53f * screenSmallestDimension);
		}
	}

	/**
	 * Each call replaces the notice's click listener. The categories are read from the field when
	 * the notice is clicked.
	 */
	public void setArticleCategories(List<PriceListCategories> pricelistCategories, final ArticleCategory selectedCategory) {
		mCategories = pricelistCategories;
		mTxtVatNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCeweScreen.openPriceList(mCategories, selectedCategory);
            }
        });
	}

	public void setTitle(String txt) {
		if (mTxtTitle != null) {
			mTxtTitle.setText(txt);
		}
	}

	public void setTitle(int id) {
		if (mTxtTitle != null) {
			mTxtTitle.setText(getContext().getString(id));
		}
	}

	/**
	 * Before adding, each existing child's margins are reset to a left margin only. Only the
	 * newest tile keeps a right margin, so with a big margin of 16 each tile has 16 px on its left
	 * and the last also 16 px on its right. The cast assumes children were added through this
	 * method.
	 */
	public void addProduct(View vProdukt, boolean anchor) {
		int padding = mCeweScreen.getMarginBig();
		for (int i = 0; i < mLlProducts.getChildCount(); i++) {
			View p = mLlProducts.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p.getLayoutParams();
			lp.setMargins(padding, 0, 0, 0);
			p.setLayoutParams(lp);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWidthTile(), getHeightTile());
		lp.gravity = Gravity.CENTER;
		lp.setMargins(padding, 0, padding, 0);

		mLlProducts.addView(vProdukt, lp);

		// The anchor is the newly added last index. A later anchored add overwrites it.
		if (anchor) {
			mAnchorPosition = mLlProducts.getChildCount() - 1;
		}
	}

	public void addProduct(View vProdukt) {
		addProduct(vProdukt, false);
	}

	public void removeAllProducts() {
		mLlProducts.removeAllViews();

		requestLayout();
		invalidate();
	}

	/**
	 * The scroll is queued on the view's message queue instead of running inside this call.
	 */
	public void scrollToAnchor() {
		if (mAnchorPosition != -1) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// An earlier tile takes tile + big pixels, so the anchor's left edge is at
					// index*(tile+big)+big. Example: tile 648, big 16, med 8, index 2 gives
					// 1296+32-8 = 1320, which leaves big+med = 24 px before the anchor tile.
					final int scrollTo = getWidthTile() * mAnchorPosition + mCeweScreen.getMarginBig() * mAnchorPosition - mCeweScreen.getMarginMed();
					mAnimationCanceled = false;
					mSmoothScrollAnimator = ValueAnimator.ofInt(mScrollView.getScrollX(), scrollTo);
					// A duration of 0 makes the jump effectively immediate, while a touch can
					// still cancel it through the animator.
					mSmoothScrollAnimator.setDuration(0);
					mSmoothScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							if (!mAnimationCanceled) {
								mScrollView.scrollTo((Integer) valueAnimator.getAnimatedValue(), 0);
							}
						}
					});
					mSmoothScrollAnimator.start();
				}
			}, 0);
		}
	}

	public void enableShadowTitle() {
		// mShadowColor is set only in the customization branch. Otherwise it is 0, which is fully
		// transparent.
		mTxtTitle.setShadowLayer(3.0f, 0, 0, mShadowColor);
	}

	/**
	 * Width and height both return mDefaultSize, so tiles are square unless a subclass overrides
	 * one of them.
	 */
	protected int getWidthTile() {
		return mDefaultSize;
	}

	protected int getHeightTile() {
		return mDefaultSize;
	}

	protected String getPriceDisclaimer() {
		try {
			return PriceDisclaimer.getPriceDisclaimer(mCeweScreen.getContext(), mDisclaimerType, true);
		} catch (InterruptedException e) {
			// The checked interrupt is wrapped in an unchecked exception so callers such as
			// createView need no throws clause.
			throw new InterruptedRuntimeException(e);
		}
	}

	/**
	 * Only stores the type, which getPriceDisclaimer reads. The notice text was already set in
	 * createView.
	 */
	public void setPortoPriceDisclaimer(DisclaimerType disclaimerTypeID){
		mDisclaimerType = disclaimerTypeID;
	}
}
