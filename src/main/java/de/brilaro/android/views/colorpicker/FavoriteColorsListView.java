/*
 * Shows the colours from RecentColorController as a column of square cells whose side is the
 * view's width. Each swatch is inset by a 4 dp gap. updateColors reloads the list and stores the
 * current colour, and every swatch equal to it gets a contrasting frame. A touch DOWN on a swatch
 * is consumed; the UP reports the colour and its index to the listener and then marks that colour
 * as current through updateColors.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used colours as a column of swatches; a tap picks one. The swatch of the colour
 * being picked is framed.
 */
public class FavoriteColorsListView extends View
{
	public interface FavColorListener
	{
		/** @param nx the index of the tapped swatch */
		void setColor(int color, int nx);

		void setCurrentColorViewVisibility(int visibility);
	}

	private final RecentColorController mController;
	private final FavColorListener mListener;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is a copy refreshed only by updateColors, so it stays empty until the first call.
	 */
	private final List<Integer> mColors = new ArrayList<>();
	/**
	 * It is compared as an exact int, alpha included, so duplicate colours are all framed.
	 */
	private int mCurrent;

	public FavoriteColorsListView(final Context context, final RecentColorController controller, final FavColorListener listener)
	{
		super(context);
		mController = controller;
		mListener = listener;
		mFrame.setStyle(Paint.Style.STROKE);
		mFrame.setStrokeWidth(UIProperties.dipToPix(2));
	}

	/** Reads the recent colours again and marks the one being picked. */
	public void updateColors(final int currentColor)
	{
		mCurrent = currentColor;
		mColors.clear();
		// Without a controller the list stays empty: nothing is drawn and every touch is ignored.
		if (mController != null)
		{
			mColors.addAll(mController.getRecentColors());
		}
		invalidate();
	}

	private int cellSize()
	{
		// Cells are square. For example, a width of 60 puts them at y 0, 60 and 120.
		return getWidth();
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		final int size = cellSize();
		final float gap = UIProperties.dipToPix(4);
		// Only whole cells that fit the height are drawn. For example, with height 200 and size
		// 60, cells 0 to 2 are drawn (the third ends at 180, the fourth would end at 240).
		for (int i = 0; i < mColors.size() && (i + 1) * size <= getHeight(); i++)
		{
			final int color = mColors.get(i);
			final float top = i * size;
			mFill.setColor(color);
			canvas.drawRect(gap, top + gap, size - gap, top + size - gap, mFill);
			if (color == mCurrent)
			{
				// Light colours (luminance above 0.5) get a black frame and dark ones a white
				// frame.
				mFrame.setColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
				canvas.drawRect(gap, top + gap, size - gap, top + size - gap, mFrame);
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_DOWN)
		{
			return false;
		}
		// A zero width gives -1, which the next check rejects. For example, y 130 with cells of 60
		// gives index 2.
		final int index = cellSize() > 0 ? (int) (event.getY() / cellSize()) : -1;
		if (index < 0 || index >= mColors.size())
		{
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			mListener.setColor(mColors.get(index), index);
			// This re-reads the recent colours and frames the tapped one.
			updateColors(mColors.get(index));
		}
		// Returning true for DOWN is what lets the UP of the same gesture reach this view.
		return true;
	}
}
