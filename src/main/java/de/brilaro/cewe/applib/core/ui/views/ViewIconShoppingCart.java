/*
 * Shows the cart icon, tinted with the action bar icon colour list, and draws the item count as
 * text over it at a fixed fraction of the padded icon area. setNumberOfItems stores the count as a
 * string and enables the view only for a positive count. onDraw draws the text only while the view
 * is enabled, so a count of zero or less shows the bare icon.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.RippleUtil;
import de.brilaro.cewe.applib.core.R;

public class ViewIconShoppingCart extends AppCompatImageView
{
	/**
	 * Paint and bounds rectangle reused on every draw; drawTextCentered writes the measured text
	 * bounds into mTextRect.
	 */
	private Paint	mTextPaint	= new Paint();
	private Rect	mTextRect		= new Rect();
	private String mText			= "";

	/**
	 * Center point of the shopping cart where the "content size" string should
	 * be drawn.
	 * <p>
	 * If newly calculated, all percentages with this should be re-calculated,
	 * since those should be the center points of the text rectangle when
	 * drawing the text.
	 */
	private float mTextPercentCenterX = 0.5625f , mTextPercentCenterY = 0.4675f;

	public ViewIconShoppingCart(final Context context)
	{
		this(context, null);
	}

	public ViewIconShoppingCart(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ViewIconShoppingCart(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		int pH = UIProperties.dipToPix(12);
		int pV = UIProperties.dipToPix(6);
		setPadding(pH, pV, pH, pV);
		ColorStateList iconTint = AppCompatResources.getColorStateList(context, R.color.actionbar_icon_color);
		ImageViewCompat.setImageTintList(this, iconTint);
		setImageResource(R.drawable.global_icon_cart);
		setBackground(RippleUtil.getAdaptiveRippleDrawable(getContext(), Color.WHITE));
		setAdjustViewBounds(true);

		// The text colour is the tint's colour for the enabled state, falling back to its default
		// colour, so the number matches the enabled icon.
		mTextPaint.setColor(iconTint.getColorForState(ImageView.ENABLED_STATE_SET, iconTint.getDefaultColor()));
		mTextPaint.setTextSize(UIProperties.dipToPix(10));
	}

	/**
	 * Stores the number as text and enables the view only when it is above zero.
	 */
	public void setNumberOfItems(int number)
	{
		mText = number + "";
		boolean hasItems = number > 0;
		setEnabled(hasItems);
		invalidate();
	}

	/**
	 * getTextBounds measures the glyph box relative to the baseline, so subtracting its left and
	 * bottom puts the box's centre on (cX, cY). For example, bounds with left 1, width 12, height
	 * 8 and bottom 0 and a centre of (40, 20) draw the text at x 33, y 24.
	 */
	private static void drawTextCentered(Canvas canvas, Paint paint, Rect textRect, float cX, float cY, String text)
	{
		paint.getTextBounds(text, 0, text.length(), textRect);

		canvas.drawText(text,
				cX - textRect.width() / 2f - textRect.left,
				cY + textRect.height() / 2f - textRect.bottom,
				paint);

	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		if (isEnabled())
		{
			// The canvas size less the padding gives the icon area, and the fractions pick a point
			// inside it; a canvas 72 wide with padding 12 gives 48, and 48 times 0.5625 is 27,
			// plus 12 padding puts the centre at x 39.
			int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
			int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
			int colorSizeCenterX = getPaddingLeft() + (int) (width * mTextPercentCenterX);
			int colorSizeCenterY = getPaddingTop() + (int) (height * mTextPercentCenterY);

			drawTextCentered(canvas, mTextPaint, mTextRect, colorSizeCenterX, colorSizeCenterY, mText);
		}

	}
}
