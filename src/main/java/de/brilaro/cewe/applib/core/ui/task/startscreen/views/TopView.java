/*
 * Builds the upper header of a start screen as a RelativeLayout. It holds an optional category
 * image anchored at the bottom, an optional go-down button at the bottom left, and a title,
 * subtitle and description stacked at the top that stay hidden until a setter fills them. Margins,
 * text sizes, styling and bitmap loading all come from the ICeweScreen host. A key visual, two
 * seals and a right-hand image can be added after construction. Image IDs are kept in fields and
 * turned into load requests 300 ms after the view attaches, and they are cleared when it detaches.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.modules.activity.ModActScreen;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class TopView extends RelativeLayout {

	protected Context mContext;
	protected boolean mHasBotView;

	/**
	 * Fixed ID so that setSealBot can place its seal below the top seal.
	 */
	static final int ID_SEAL_TOP= 3112;
	/**
	 * Fixed ID used by setKeyVisual, and by both seal setters as their LEFT_OF anchor.
	 */
	static final int ID_KEY_VISUAL= 0x85b8;

	/**
	 * Set only by the constructor, read by the delayed loader in onAttachedToWindow, and nulled on
	 * detach.
	 */
	private String mMainCatImageID;
	private ViewImage mMainImage;

	private String mKeyVisualImageID;
	/**
	 * Stays null until setKeyVisual is called.
	 */
	private RoundedViewImage mKeyVisualImage;

	private String mRightCatImageID;
	private ViewImage mRightImage;

	private TextView mTxtTitle;
	private TextView mTxtSubTitle;
	private TextView mTxtDesc;
	private Button mBtnGoDown;

	final ICeweScreen mCeweScreen;
	/**
	 * Side length in pixels of the square key visual, one third of the real display height. A 1920
	 * px display gives 640.
	 */
	private int mHeightKeyVisual;
	/**
	 * Top inset for the title and key visual: 25 dp on tablets, otherwise 10 dp.
	 */
	private int mMarginTop;
	/**
	 * Read by the enableShadow methods when they are called, so a change only affects shadows
	 * enabled afterwards.
	 */
	private int shadowColor;

	/**
	 * Corner radius in dp for the clipping in RoundedViewImage.
	 */
	public static final int ROUND_CORNER_DIP = 10;

	/**
	 * Builds the view without a main category image.
	 */
	public TopView(final ICeweScreen ceweScreen, boolean hasBotView) {
		this(ceweScreen, hasBotView, null);
	}

	public TopView(final ICeweScreen ceweScreen, boolean hasBotView, String catImgId) {
		super(ceweScreen.getContext());
		mContext = ceweScreen.getContext();
		mHasBotView = hasBotView;
		mMainCatImageID = catImgId;
		mCeweScreen = ceweScreen;
		shadowColor = Color.WHITE;

		int marginBig = ceweScreen.getMarginBig();

		boolean isPix = ceweScreen.getUIController().getCEWE().getModule(CWMCustomization.class).isCustPixum();
		boolean isKruidvat = ceweScreen.getUIController().getCEWE().getModule(CWMCustomization.class).isCustKruidvat();

		// mMainImage is only created here, so the loader first checks mMainCatImageID to avoid
		// touching a null image.
		if (catImgId != null) {
			mMainImage = new ViewImage(mContext) {

				@Override
				protected void onSetBitmap(ViewImage vi, Bitmap bi) {
					AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
					UIProperties.SetDefaultSettingsAnimation(anim);
					vi.startAnimation(anim);
				}
			};

			LayoutParams params;

			// Pixum places the image at its natural size in the bottom-right corner. Otherwise the
			// height is capped and the image is centred at the bottom.
			if (isPix) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(ALIGN_PARENT_BOTTOM);
			} else {
				// Caps the height at the real display height times the factor that UIProperties.pt
				// picks from the three values.
				mMainImage.setMaxHeight((int) ((ModActScreen.getRealDisplayMetrics(ceweScreen.getActivity(), true, true).heightPixels) * UIProperties.pt(0.6f, 0.55f, 0.5f)));

				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				params.addRule(ALIGN_PARENT_BOTTOM);
				params.addRule(CENTER_HORIZONTAL);
			}

			addView(mMainImage, params);
		}

		// The button exists only when hasBotView is true. setGoDownText needs it, while
		// setEnableGoDown checks for null.
		if (hasBotView) {

			mBtnGoDown = new Button(mContext);
			mBtnGoDown.setText(R.string.startscreen_btn_formats);
			Bitmap bmIco;

			if (!isPix) {
				bmIco = Utils.colorBitmap(mContext, R.drawable.uis_start_ico_arrow_down, mContext.getResources().getColor(R.color.cd_main));
			} else {
				bmIco = Utils.colorBitmap(mContext, R.drawable.uis_start_ico_arrow_down, mContext.getResources().getColor(R.color.pager_indicator_color));
			}

			// The tinted arrow icon is scaled to a square of UIProperties.dipToPix(30, 20) on each
			// side and shown left of the text.
			Bitmap bmIcoScaled = Bitmap.createScaledBitmap(bmIco, UIProperties.dipToPix(30, 20), UIProperties.dipToPix(30, 20), true);
			BitmapDrawable bmD = new BitmapDrawable(getResources(), bmIcoScaled);
			mBtnGoDown.setCompoundDrawablesWithIntrinsicBounds(bmD, null, null, null);

			mBtnGoDown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ceweScreen.goDown();
				}
			});

			// The host styling runs first, so the Pixum background and padding below override it.
			ceweScreen.initStyleButton(mBtnGoDown);

			if (isPix) {
				mBtnGoDown.setBackgroundResource(R.drawable.btn_icon_and_text);
				int padding = UIProperties.GetMargin();
				mBtnGoDown.setPadding(padding, 0, padding, 0);
			}

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.setMargins(marginBig, 0, 0, marginBig);
			addView(mBtnGoDown, params);
		}

		mTxtTitle = new TextView(mContext);
		// The IDs let the following views use BELOW rules and only need to be unique within this
		// layout.
		mTxtTitle.setId(12345);
		mTxtTitle.setText("blubb");
		// The placeholder text stays hidden until setTitle shows it.
		mTxtTitle.setVisibility(View.GONE);

		mMarginTop = UIProperties.dipToPix(UIProperties.IsScreenTablet() ? 25 : 10);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.setMargins(marginBig, mMarginTop, marginBig, 0);
		addView(mTxtTitle, params);

		mTxtSubTitle = new TextView(mContext);
		mTxtSubTitle.setId(232323);
		mTxtSubTitle.setText("blubb");
		mTxtSubTitle.setVisibility(View.GONE);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The subtitle gets a left and top margin only, with no right margin.
		params.setMargins(marginBig, UIProperties.dipToPix(UIProperties.IsScreenTablet() ? 10 : 6), 0, 0);
		params.addRule(BELOW, mTxtTitle.getId());
		addView(mTxtSubTitle, params);

		mTxtDesc = new TextView(mContext);
		mTxtDesc.setPadding(UIProperties.dipToPix(4), 0, 0, 0);
		mTxtDesc.setVisibility(View.GONE);
		mTxtDesc.setText("hmmmmmm");
		// Keeps the spacing added between lines at 0 and sets the line height multiplier to 1.2.
		mTxtDesc.setLineSpacing(0, 1.2f);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(marginBig, UIProperties.dipToPix(7), marginBig, 0);
		params.addRule(BELOW, mTxtSubTitle.getId());
		addView(mTxtDesc, params);

		mTxtTitle.setTextSize(ceweScreen.getTextSizeType(), ceweScreen.getTextSizeBig());
		mTxtSubTitle.setTextSize(ceweScreen.getTextSizeType(), ceweScreen.getTextSizeSmall());
		mTxtDesc.setTextSize(ceweScreen.getTextSizeType(), ceweScreen.getTextSizeSmall());

		// Kruidvat uses white text with a black shadow. shadowColor must be set before the
		// enableShadow calls, since they read it.
		if (isKruidvat) {
			mTxtTitle.setTextColor(Color.WHITE);
			mTxtSubTitle.setTextColor(Color.WHITE);
			mTxtDesc.setTextColor(Color.WHITE);

			shadowColor = Color.BLACK;

			this.enableShadowTitle();
			this.enableShadowSubtitle();
			this.enableShadowDesc();
		}

		// Computed last and used only by later calls to setKeyVisual and the seal setters.
		mHeightKeyVisual = (int) ((ModActScreen.getRealDisplayMetrics(ceweScreen.getActivity(), true, true).heightPixels) / 3f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The 300 ms delay defers the loads. Each image is requested only if its ID is still set,
		// its view exists and it has neither a bitmap nor a pending future. If the view detaches
		// before this runs, the IDs are already null and nothing loads.
		postDelayed(new Runnable() {

			@Override
			public void run() {

				if (mMainCatImageID != null && !mMainImage.hasBitmapOrFuture())
					mMainImage.setBitmap(mCeweScreen.getStartScreenBitmapAsync(mMainCatImageID));

				if (mKeyVisualImageID != null && mKeyVisualImage != null && !mKeyVisualImage.hasBitmapOrFuture())
					mKeyVisualImage.setBitmap(mCeweScreen.getStartScreenBitmapAsync(mKeyVisualImageID));

				if (mRightCatImageID != null && mRightImage != null && !mRightImage.hasBitmapOrFuture())
					mRightImage.setBitmap(mCeweScreen.getStartScreenBitmapAsync(mRightCatImageID));
			}

		}, 300);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// After a detach no image is requested again, including on a later re-attach.
		mMainCatImageID = null;
		mKeyVisualImageID = null;
		mRightCatImageID = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The seal height is capped at 42% of the key visual size, and the top is offset by mMarginTop
	 * plus 5.4%. With 640 px this gives a cap of 268 px and an extra offset of 34 px.
	 */
	public void setSealTop(int resId) {
		ViewImage vSeal = new ViewImage(mContext);
		vSeal.setBitmapMaxHeightPx(resId, (int) (mHeightKeyVisual * 0.42f));
		vSeal.setId(ID_SEAL_TOP);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, mMarginTop + (int) (mHeightKeyVisual * 0.054f), mCeweScreen.getMarginMed(), 0);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(LEFT_OF, ID_KEY_VISUAL);

		addView(vSeal, params);
	}

	/**
	 * Sits below the view with ID_SEAL_TOP, with a 5.4% gap, and left of the key visual.
	 */
	public void setSealBot(int resId) {
		ViewImage vSeal = new ViewImage(mContext);
		vSeal.setBitmapMaxHeightPx(resId, (int) (mHeightKeyVisual * 0.42f));

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (mHeightKeyVisual * 0.054f), mCeweScreen.getMarginMed(), 0);
		params.addRule(BELOW, ID_SEAL_TOP);
		params.addRule(LEFT_OF, ID_KEY_VISUAL);

		addView(vSeal, params);
	}

	/**
	 * Adds a square of mHeightKeyVisual at the top right, below the 300 ms loader. Each call adds
	 * a new view, and the fields keep only the latest one. Only the title gets a LEFT_OF rule, so
	 * the subtitle and description can still run under the key visual.
	 */
	public void setKeyVisual(String catID) {
		mKeyVisualImageID = catID;

		mKeyVisualImage = new RoundedViewImage(mContext);

		mKeyVisualImage.setMaxSize(mHeightKeyVisual, mHeightKeyVisual);

		mKeyVisualImage.setId(ID_KEY_VISUAL);

		LayoutParams params;
		params = new LayoutParams(mHeightKeyVisual, mHeightKeyVisual);
		params.setMargins(mMarginTop, mMarginTop, mCeweScreen.getMarginBig(), 0);

		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);

		addView(mKeyVisualImage, params);

		// keep the title left of the key visual
		params = (LayoutParams) mTxtTitle.getLayoutParams();
		params.addRule(LEFT_OF, mKeyVisualImage.getId());
	}

	/**
	 * Adds a fading image at the bottom right. Its height cap is based on the resource display
	 * metrics rather than on the real display metrics used for the main image.
	 */
	public void setCatImgRight(String catImgId) {
		mRightCatImageID = catImgId;

		mRightImage= new ViewImage(mContext) {

			@Override
			protected void onSetBitmap(ViewImage vi, Bitmap bi) {
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				UIProperties.SetDefaultSettingsAnimation(anim);
				vi.startAnimation(anim);
			}
		};

		mRightImage.setMaxHeight((int) ((mContext.getResources().getDisplayMetrics().heightPixels) * UIProperties.pt(0.6f, 0.55f, 0.5f)));

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_RIGHT);

		addView(mRightImage, params);
	}

	public void setTitle(String title) {
		this.setTitle(title, false);
	}

	/**
	 * The title is shown on tablets, or on smartphones when the flag is set. No setter ever hides
	 * it again.
	 */
	public void setTitle(String title, boolean showAlsoOnSmartphones) {
		mTxtTitle.setText(title);

		if (UIProperties.IsScreenTablet() || showAlsoOnSmartphones)
			mTxtTitle.setVisibility(View.VISIBLE);
	}

	public void setTitle(int resId) {
		this.setTitle(resId, false);
	}

	public void setTitle(int resId, boolean showAlsoOnSmartphones) {
		mTxtTitle.setText(getContext().getText(resId));

		if (UIProperties.IsScreenTablet() || showAlsoOnSmartphones)
			mTxtTitle.setVisibility(View.VISIBLE);
	}

	public void setSubTitle(int resId) {
		this.setSubTitle(resId, false);
	}

	/**
	 * If the subtitle stays hidden, a top padding of mMarginTop on the description takes its
	 * place. Both branches also reset the 4 dp left padding set in the constructor.
	 */
	public void setSubTitle(int resId, boolean showAlsoOnSmartphones) {
		mTxtSubTitle.setText(getContext().getText(resId));

		if (UIProperties.IsScreenTablet() || showAlsoOnSmartphones) {
			mTxtSubTitle.setVisibility(View.VISIBLE);
			mTxtDesc.setPadding(0, 0, 0, 0);
		} else {
			mTxtDesc.setPadding(0, mMarginTop, 0, 0);
		}
	}

	public void setDescription(Spanned desc) {
		mTxtDesc.setText(desc);
		mTxtDesc.setVisibility(View.VISIBLE);
	}

	public void setDescription(int resId) {
		// The resource string is parsed as HTML through WDYHtml, with CustomTagHandler handling
		// custom tags.
		mTxtDesc.setText(WDYHtml.fromHtml(getContext().getString(resId), 0x3F, null, new CustomTagHandler()));

		mTxtDesc.setVisibility(View.VISIBLE);
	}

	public void setDescription(String desc) {
		mTxtDesc.setText(WDYHtml.fromHtml(desc, 0x3F, null, new CustomTagHandler()));
		mTxtDesc.setVisibility(View.VISIBLE);
	}

	public void enableShadowDesc() {
		// Draws a shadow of radius 3 with no offset, in the current shadowColor.
		mTxtDesc.setShadowLayer(3, 0, 0, shadowColor);
	}

	public void enableShadowSubtitle() {
		mTxtSubTitle.setShadowLayer(3, 0, 0, shadowColor);
	}

	public void enableShadowTitle() {
		mTxtTitle.setShadowLayer(3, 0, 0, shadowColor);
	}

	public void setGoDownText(String txtGoDown) {
		mBtnGoDown.setText(txtGoDown);
	}

	public void setEnableGoDown(boolean enable) {
		if (mBtnGoDown != null)
			mBtnGoDown.setEnabled(enable);
	}

	/**
	 * Clips the image to a rectangle with rounded corners. canvas.clipPath is not supported with
	 * hardware acceleration on older Android versions, so below SDK 19 the view draws in a
	 * software layer.
	 */
	class RoundedViewImage extends ViewImage {

		public RoundedViewImage(Context context) {
			super(context);

			if (API.getSdkVersion() < 19)
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// The path is rebuilt on every draw from the current width and height, so it follows
			// size changes.
			float cornerRadius = UIProperties.dipToPix(ROUND_CORNER_DIP);

			Path path = new Path();
			path.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(path);

			super.onDraw(canvas);
		}
	}
}
