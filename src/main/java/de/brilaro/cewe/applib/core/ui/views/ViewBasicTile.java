/*
 * Builds a tile with a bold title, a price badge at its top right and a subtitle below, filled
 * from a Tile model in the constructor. The image is either centred in the space under the text or
 * stretched over the whole tile. onMeasure sizes the price first, then the subtitle and the title,
 * and the image last, because the image height depends on the measured text heights; onLayout
 * repeats that top-offset arithmetic and then refreshes a cached gradient bitmap for the current
 * size. Pressed state is also kept in mIsPressed, which is set on touch down and cleared by a
 * posted runnable, and dispatchDraw uses it with the enabled and selected states to choose which
 * mask covers the children. Subclasses can switch off the mask and the gradient by overriding
 * useMask and drawBackground.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.api.API11;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.model.Tile;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class ViewBasicTile extends ViewGroup
{

	protected ImageView mImage;
	/**
	 * Gradient bitmap cached at the view's current size by rebuildBackground and drawn by onDraw;
	 * null until the first layout with a non-zero size.
	 */
	protected Bitmap mBackground;
	protected TextView																												mTvTitle, mTvPrice,
			mTvSubtitle;
	/**
	 * Inset in pixels taken from UIProperties; it offsets the text and, multiplied, is reserved
	 * from the width when the title and subtitle are measured.
	 */
	protected final int																									mPadding;
	/**
	 * Added to the price badge's left edge in onLayout, so a positive value pushes the badge
	 * right; this class never assigns it, so it is zero unless a subclass does.
	 */
	protected int																												mTvPriceMargin;

	/**
	 * Set through setXYWH and only returned by the getmX, getmY, getmW and getmH getters;
	 * measuring and layout do not read them.
	 */
	private double																												mX, mY, mW, mH;

	protected boolean																											mHasOnClickListener;

	public static final int	TEXT_SIZE_SMARTPHONE	= 11;
	public static final int	TEXT_SIZE_TABLET			= 16;
	public static final int	TEXT_SIZE_BIG_TABLET	= 22;

	/**
	 * Insets for the image outside background mode: left and right shrink its width, and top and
	 * bottom shrink its height while top also moves it down. Left and right do not shift it,
	 * because onLayoutImage centres it horizontally.
	 */
	private int																														mImagePaddingLeft, mImagePaddingRight,
			mImagePaddingTop, mImagePaddingBottom;

	/**
	 * When true the image is measured and laid out over the whole tile instead of the space under
	 * the text.
	 */
	protected boolean																											mUseBackground;

	/**
	 * Set only by the Bitmap overload of setImage; the constructor and the other overloads leave
	 * it alone, so getBitmapImage can return null while an image is shown.
	 */
	protected Bitmap																												mBitmapImage;

	/**
	 * Overlays painted over the children in dispatchDraw; loaded only when useMask() is true, and
	 * the selected one is used while the tile is selected or pressed.
	 */
	protected Drawable																										mMask, mMaskSelected;
	/**
	 * Posted from onTouchEvent, so the custom pressed flag is cleared on a later turn of the
	 * message queue, after the current touch event has been handled.
	 */
	private Runnable																											mRunDisablePressed	= new Runnable()
																																													{
																																														@Override
																																														public void run()
																																														{
																																															setPressedCustom(false);
																																														}
																																													};
	/**
	 * Touch-driven pressed flag kept next to the framework's pressed state; isPressedCustom
	 * reports true if either one is set.
	 */
	protected boolean																											mIsPressed					= false;
	/**
	 * Screen class fixed once in the constructor, as one of three cases: big tablet, tablet (both
	 * flags false) or smartphone.
	 */
	protected final boolean																								mIsBigTablet, mIsSmartphone;

	/**
	 * Copies the model's paddings, texts, image and colours into new child views. The children are
	 * added in the order image, title, price, subtitle, so the text draws above the image. The
	 * screen class chosen here sets the text sizes; a smartphone, for example, gets 11 for the
	 * title and 10 for price and subtitle, in the TextView default unit of sp.
	 */
	public ViewBasicTile(Context context, Tile model)
	{
		super(context);

		mImagePaddingLeft = model.getImagePaddingLeft();
		mImagePaddingTop = model.getImagePaddingTop();
		mImagePaddingRight = model.getImagePaddingRight();
		mImagePaddingBottom = model.getImagePaddingBottom();

		String title = model.getTitle();
		String subtitle = model.getSubtitle();
		Bitmap bmpImage = model.getImage();
		boolean useBackground = model.isImageAsBackground();
		String price = model.getPrice();

		mPadding = UIProperties.GetPadding();

		// A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the gradient.
		setWillNotDraw(false);

		mUseBackground = useBackground;
		if (UIProperties.IsScreenTabletBig())
		{
			mIsBigTablet = true;
			mIsSmartphone = false;
		}
		else if (UIProperties.IsScreenTablet())
		{
			mIsBigTablet = false;
			mIsSmartphone = false;
		}
		else
		{
			mIsBigTablet = false;
			mIsSmartphone = true;
		}

		// Zeroes this view's padding, but onMeasure and onLayout still read getPaddingLeft,
		// getPaddingRight and getPaddingTop, so padding set later still narrows and shifts the
		// text.
		setPadding(0, 0, 0, 0);

		mImage = new ImageView(context);
		// With no image in the model the ImageView stays empty until setImage fills it.
		if (bmpImage != null)
		{
			BitmapDrawable imgDrawable = new BitmapDrawable(bmpImage);
			imgDrawable.setAntiAlias(true);
			imgDrawable.setFilterBitmap(true);
			mImage.setImageDrawable(imgDrawable);
		}
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImage.setAdjustViewBounds(false);

		addView(mImage);

		mTvTitle = new TextView(context);
		if (title != null)
			mTvTitle.setText(title);

		// Nested ternary: the smartphone size wins, then the big-tablet size, and otherwise the
		// tablet size.
		mTvTitle.setTextSize(mIsSmartphone ? TEXT_SIZE_SMARTPHONE : mIsBigTablet ? TEXT_SIZE_BIG_TABLET : TEXT_SIZE_TABLET);
		mTvTitle.setMaxLines(2);
		mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);

		mTvTitle.setTextColor(model.getTitleColor());
		addView(mTvTitle);

		mTvPrice = new TextView(context);
		// A missing price hides the badge; otherwise an asterisk is appended, so "9,99" is shown
		// as "9,99*".
		if (price == null)
			mTvPrice.setVisibility(INVISIBLE);
		else
			mTvPrice.setText(price + "*");

		mTvPrice.setTextColor(0xFF666666);
		mTvPrice.setBackgroundResource(R.drawable.tile_bg_price);
		mTvPrice.setTextSize(mIsSmartphone ? 10 : mIsBigTablet ? 18 : 13);
		addView(mTvPrice);

		mTvSubtitle = new TextView(context);
		if (subtitle != null)
		{
			// Only subtitles that contain a <ul> or <br/> tag go through WDYHtml with a
			// CustomTagHandler; any other text is set as it stands, markup included.
			if (subtitle.contains("<ul>") || subtitle.contains("<br/>"))
			{
				Spanned spanned = WDYHtml.fromHtml(subtitle, 63, null, new CustomTagHandler());
				mTvSubtitle.setText(spanned);
			}
			else
			{
				mTvSubtitle.setText(subtitle);
			}
		}
		mTvSubtitle.setTextColor(0xFF666666);
		mTvSubtitle.setTextSize(mIsSmartphone ? 10 : mIsBigTablet ? 16 : 13);
		addView(mTvSubtitle);

		// The masks are loaded only here, and dispatchDraw and onLayout check the same method
		// before touching them.
		if (useMask())
		{
			mMask = getResources().getDrawable(R.drawable.uis_assistent_tile_mask);
			mMaskSelected = getResources().getDrawable(R.drawable.uis_assistent_tile_mask_selected_thicker);
		}

		// Goes through the overridden setEnabled, so a model that is disabled also dims the tile.
		setEnabled(model.isEnabled());
	}

	/**
	 * Only stores the values; they take effect at the next measure and layout, which this method
	 * does not request.
	 */
	public void setImagePadding(int left, int top, int right, int bottom)
	{
		mImagePaddingLeft = left;
		mImagePaddingTop = top;
		mImagePaddingRight = right;
		mImagePaddingBottom = bottom;
	}

	public int getImagePaddingLeft()
	{
		return mImagePaddingLeft;
	}

	public int getImagePaddingTop()
	{
		return mImagePaddingTop;
	}

	public int getImagePaddingRight()
	{
		return mImagePaddingRight;
	}

	public int getImagePaddingBottom()
	{
		return mImagePaddingBottom;
	}

	/**
	 * Picks one of the three sizes by the screen class fixed in the constructor.
	 */
	public void setTitleTextSize(int smartphoneSize, int tabletSize, int bigTabletSize)
	{
		mTvTitle.setTextSize(mIsSmartphone ? smartphoneSize : mIsBigTablet ? bigTabletSize : tabletSize);
	}

	public void setTitle(String title)
	{
		mTvTitle.setText(title);
	}

	/**
	 * Sets the text as given, without the HTML handling the constructor applies.
	 */
	public void setSubTitle(String subTitle)
	{
		mTvSubtitle.setText(subTitle);
	}

	/**
	 * Wraps the bitmap in an anti-aliased, filtered drawable as the constructor does, and keeps
	 * the bitmap for getBitmapImage. The new useBackground value only changes placement at the
	 * next measure and layout.
	 */
	public void setImage(Bitmap image, boolean useBackground)
	{
		BitmapDrawable imgDrawable = new BitmapDrawable(image);
		imgDrawable.setAntiAlias(true);
		imgDrawable.setFilterBitmap(true);
		mImage.setImageDrawable(imgDrawable);
		mUseBackground = useBackground;
		mBitmapImage = image;
	}

	public Bitmap getBitmapImage()
	{
		return mBitmapImage;
	}

	/**
	 * Unlike the Bitmap overload, this leaves mBitmapImage unchanged.
	 */
	public void setImage(Drawable image, boolean useBackground)
	{
		mImage.setImageDrawable(image);
		mUseBackground = useBackground;
	}

	public void setImage(int resId, boolean useBackground)
	{
		mImage.setImageResource(resId);
		mUseBackground = useBackground;
	}

	/**
	 * Unlike the constructor, the asterisk here is optional, and a non-null price makes the badge
	 * visible again.
	 */
	public void setPrice(String price, boolean showAsterisk)
	{
		if (price == null)
		{
			mTvPrice.setVisibility(INVISIBLE);
		}
		else
		{
			mTvPrice.setText(price + (showAsterisk ? "*" : ""));
			mTvPrice.setVisibility(VISIBLE);
		}
	}

	/**
	 * Releasing the framework pressed state also clears the custom flag, so the plain mask comes
	 * back even if the posted runnable has not run yet.
	 */
	@Override
	public void setPressed(boolean pressed)
	{
		if (!pressed)
			setPressedCustom(false);
		invalidate();
		super.setPressed(pressed);
	}

	/**
	 * dispatchDraw uses this to choose between the plain and the selected mask.
	 */
	public boolean isPressedCustom()
	{
		return mIsPressed || isPressed();
	}

	public void setPressedCustom(boolean pressed)
	{
		mIsPressed = pressed;
		invalidate();
	};

	/**
	 * A disabled or non-clickable tile returns false, and returning false on the down event means
	 * the view gets no more events of that gesture. Down sets the custom pressed flag at once, up
	 * and cancel clear it through the posted runnable, and every accepted event still goes to the
	 * default View handling for clicks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;

		if (!isClickable())
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			setPressedCustom(true);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			post(mRunDisablePressed);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only stores the values for the getmX to getmH getters.
	 */
	public void setXYWH(double x, double y, double w, double h)
	{
		mX = x;
		mY = y;
		mW = w;
		mH = h;
	}

	/**
	 * Hook for subclasses: returning false stops onDraw from painting the cached gradient.
	 */
	protected boolean drawBackground()
	{
		return true;
	}

	/**
	 * Does nothing until the view has a size, and reuses the cached bitmap when it already matches
	 * the current width and height, so repeated layouts cost nothing. Otherwise it draws a
	 * vertical gradient through six colours at evenly spaced stops into a new ARGB_8888 bitmap of
	 * the view's size.
	 */
	protected void rebuildBackground()
	{
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		if (mBackground != null && (mBackground.getWidth() == getWidth() && mBackground.getHeight() == getHeight()))
			return;

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

		int[] colors = {
				0xfff5f5f5,
				0xfff3f3f3,
				0xfff0f0f0,
				0xffECECEC,
				0xffE9E9E9,
				0xffE7E7E7 };
		float[] positions = {
				0.f,
				0.2f,
				0.4f,
				0.6f,
				0.8f,
				1.f };

		// The gradient runs from y 0 to y getHeight(), so it spans the bitmap exactly and the
		// REPEAT mode never shows a second cycle.
		paint.setShader(new LinearGradient(0, 0, 0, getHeight(), colors, positions, Shader.TileMode.REPEAT));
		mBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(mBackground).drawPaint(paint);
	}

	/**
	 * Dims a disabled tile to a quarter of full opacity and restores full opacity when enabled.
	 * Below API level 11 the alpha is left alone, and dispatchDraw paints an overlay instead.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (!enabled)
		{
			if (API.SDK_CURRENT >= 11)
				API11.View_setAlpha(this, 0.25f);
		}
		else if (API.SDK_CURRENT >= 11)
			API11.View_setAlpha(this, 1.f);
	}

	public double getmX()
	{
		return mX;
	}

	public double getmY()
	{
		return mY;
	}

	public double getmW()
	{
		return mW;
	}

	public double getmH()
	{
		return mH;
	}

	public String getTitle()
	{
		return mTvTitle.getText().toString();
	}

	/**
	 * Returns the displayed text, so an HTML subtitle comes back as rendered text without its
	 * tags.
	 */
	public String getSubtitle()
	{
		return mTvSubtitle.getText().toString();
	}

	/**
	 * Returns the displayed text, including any asterisk that was appended.
	 */
	public String getPrice()
	{
		return mTvPrice.getText().toString();
	}

	public ImageView getImage()
	{
		return mImage;
	}

	/**
	 * Runs after the children have drawn, so the overlay and the masks cover the image and text.
	 * The plain mask is drawn when the tile is disabled, or when it is neither selected nor
	 * pressed. Otherwise the selected mask is drawn, with a colour fill under it while pressed;
	 * for example, a selected tile that is not pressed gets only the selected mask.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (API.SDK_CURRENT < 11 && !isEnabled())
		{
			canvas.drawColor(0x99FFFFFF);
		}

		if (useMask())
		{
			if (!isEnabled() || (!isSelected() && !isPressedCustom()))
				mMask.draw(canvas);
			else
			{
				if (isPressedCustom())
					canvas.drawColor(0x20000000);
				mMaskSelected.draw(canvas);
			}
		}
	}

	/**
	 * ViewGroup runs onDraw before dispatchDraw, so the gradient lands under the children; nothing
	 * is painted until a layout pass has built the bitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (drawBackground())
		{
			if (mBackground != null)
			{
				canvas.drawBitmap(mBackground, 0, 0, null);
			}
		}
	}

	/**
	 * Must follow onMeasure, because it reuses the measured title and subtitle heights. Outside
	 * background mode the image top is padding plus title height plus margin, plus the subtitle
	 * height if the subtitle has text, plus the top image padding. For example, padding 10, title
	 * 30, margin 8, subtitle 20 and top image padding 5 put the image top at 73, and the image is
	 * centred horizontally.
	 */
	protected void onLayoutImage()
	{
		if (mUseBackground)
		{
			mImage.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
		else
		{
			int l, t, r, b;

			t = mPadding + mTvTitle.getMeasuredHeight() + UIProperties.GetMargin();
			if (mTvSubtitle.getText().length() > 0)
				t += mTvSubtitle.getMeasuredHeight();

			l = getMeasuredWidth() / 2 - mImage.getMeasuredWidth() / 2;

			t += mImagePaddingTop;

			r = l + mImage.getMeasuredWidth();
			b = t + mImage.getMeasuredHeight();

			mImage.layout(l, t, r, b);
		}
	}

	/**
	 * Lays out the image first, then the title at the padding inset, the price badge right-aligned
	 * on the title's row and the subtitle below. It ends by sizing the masks to the view and
	 * refreshing the gradient cache.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		onLayoutImage();

		// Reuses the parameters as scratch variables, because children are placed relative to this
		// view and the incoming bounds are not needed.
		l = t = mPadding;
		l += getPaddingLeft();
		t += getPaddingTop();

		mTvTitle.layout(l, t, l + mTvTitle.getMeasuredWidth(), t + mTvTitle.getMeasuredHeight());

		// Moves the price down by half the difference in line height to centre it on the title's
		// first line; a title line of 40 and a price line of 30 move it down by 5.
		t += (mTvTitle.getLineHeight() - mTvPrice.getLineHeight()) / 2;
		// Right-aligns the badge with twice the padding from the right edge; width 300, badge 60
		// and padding 10 give a left edge of 220 before mTvPriceMargin is added.
		l = getMeasuredWidth() - mTvPrice.getMeasuredWidth() - mPadding - mPadding + mTvPriceMargin;

		mTvPrice.layout(l, t, l + mTvPrice.getMeasuredWidth(), t + mTvPrice.getMeasuredHeight());

		l = mPadding + getPaddingLeft();
		// The subtitle starts below the taller of title and badge, so a tall badge pushes it down.
		t = mPadding + Math.max(mTvTitle.getMeasuredHeight(), mTvPrice.getMeasuredHeight());
		mTvSubtitle.layout(l, t, l + mTvSubtitle.getMeasuredWidth(), t + mTvSubtitle.getMeasuredHeight());

		if (useMask())
		{
			mMask.setBounds(0, 0, getWidth(), getHeight());
			mMaskSelected.setBounds(0, 0, getWidth(), getHeight());
		}

		rebuildBackground();
	}

	/**
	 * Gives the image an exact size: the whole tile in background mode, otherwise the width less
	 * the left and right image padding, and the height left below the text less the top and bottom
	 * image padding. For example, a 200 by 300 tile with the text ending at 68 and every image
	 * padding 5 gives 190 by 222.
	 */
	protected void onMeasureImage(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int imgW, imgH;

		if (mUseBackground)
		{
			imgW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			imgH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		else
		{
			int imgTop = mPadding + mTvTitle.getMeasuredHeight() + UIProperties.GetMargin();
			if (mTvSubtitle.getText().length() > 0)
				imgTop += mTvSubtitle.getMeasuredHeight();
			imgW = MeasureSpec.makeMeasureSpec(w - mImagePaddingLeft - mImagePaddingRight, MeasureSpec.EXACTLY);
			imgH = MeasureSpec.makeMeasureSpec(h - imgTop - mImagePaddingTop - mImagePaddingBottom, MeasureSpec.EXACTLY);
		}

		mImage.measure(imgW, imgH);
	}

	/**
	 * Always takes the full given size, whatever the spec mode, so the parent has to supply the
	 * tile size. The order matters: the price comes first because the title's width reserve
	 * subtracts the price width, and the text comes before the image because the image height
	 * depends on the title and subtitle heights.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int tvW, tvH;

		tvW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
		tvH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
		mTvPrice.measure(tvW, tvH);

		// The subtitle may use the width less four paddings and the view's horizontal padding; a
		// width of 300 with padding 10 leaves 260.
		tvW = MeasureSpec.makeMeasureSpec(w - (mPadding * 4) - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
		mTvSubtitle.measure(tvW, tvH);

		// The title also gives up the badge width and a fifth padding, keeping it clear of the
		// badge on the same row; for example 300 - 60 - 50 = 190.
		tvW = MeasureSpec.makeMeasureSpec(w - mTvPrice.getMeasuredWidth() - (mPadding * 5) - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.AT_MOST);
		mTvTitle.measure(tvW, tvH);

		onMeasureImage(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(w, h);
	}

	/**
	 * Hook for subclasses: returning false skips loading, sizing and drawing the masks.
	 */
	protected boolean useMask()
	{
		return true;
	}

}
