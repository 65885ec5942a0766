/*
 * A preview image, a description, an optional price and a checkbox, inflated from one layout, show
 * one refinement option as a tile. Tapping anywhere on the tile checks its box and then runs the
 * registered selection callback. setRefinementData reads a RefinementData through the view's
 * context and passes it on to setViewData, which also stores the id and type that callers read
 * back. The selected state is the checkbox state, not the View's own flag.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.RefinementType;

/** Darstellung einer Veredelung in der Auswahl. Ein komplexes Widget.
 */
public class ViewRefinementSelectionTile extends FrameLayout
{

	private AppCompatImageView        mImage;
	private AppCompatTextView         mText;
	private AppCompatTextView         mPrice;
	private AppCompatCheckBox         mCheckBox;
	private Runnable                  mOnRefinementTypeSelectedListener;
	/**
	 * Holds NONE and id 0 until setViewData or setRefinementData is called.
	 */
	private RefinementType            mRefinementType   = RefinementType.NONE;
	private int                       mRefinementId     = 0;

	public ViewRefinementSelectionTile (final Context context)
	{
		super(context);
		init();
	}

	public ViewRefinementSelectionTile (final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ViewRefinementSelectionTile (final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Called from every constructor, so the child views exist before any setter runs.
	 */
	private void init()
	{
		// Inflating with this as the root attaches the layout to the tile, which the findViewById
		// lookups below depend on.
		inflate(getContext(), R.layout.photobook_assist_refinement_selection, this);
		mImage = (AppCompatImageView) findViewById(R.id.finishing_selection_preview);
		// Clips the preview image to its view outline, so the drawable follows the outline's
		// shape.
		mImage.setClipToOutline(true);
		mCheckBox = (AppCompatCheckBox) findViewById(R.id.finishing_selection_checkbox);
		mText = (AppCompatTextView) findViewById(R.id.finishing_selection_description);
		mPrice = (AppCompatTextView) findViewById(R.id.finishing_selection_price);

		// A tap only ever checks the box and never unchecks it, so unchecking other tiles is left
		// to whoever handles the listener.
		setOnClickListener(view -> {
			mCheckBox.setChecked(true);
			// The listener is copied to a local so the null check and the call use the same
			// reference.
			Runnable listener = mOnRefinementTypeSelectedListener;
			if (listener != null) listener.run();
		});
	}

	public void setPriceText(final CharSequence text)
	{
		mPrice.setText(text);
	}

	public void setPriceText(final int resId)
	{
		mPrice.setText(resId);
	}

	public void setRefinementData(RefinementData refinementData)
	{
		// The add-on id becomes the tile's refinement id, and the title and plus-price text are
		// resolved with this view's context.
		setViewData(
				refinementData.getTitle(getContext()),
				refinementData.getPlusPriceText(getContext()),
				refinementData.getDrawableRes(),
				refinementData.getAddOnId(),
				refinementData.getRefinementType());
	}

	public void setViewData(CharSequence text, CharSequence price, int resPreview, int iRefinementId, RefinementType refinementType)
	{
		mText.setText(text);
		mPrice.setText(price);
		// A null price hides the price view with GONE, so it takes no space, while an empty string
		// leaves it visible.
		mPrice.setVisibility(price == null ? GONE : VISIBLE);
		// resPreview must be a valid drawable resource, or Resources.getDrawable throws
		// Resources.NotFoundException.
		mImage.setImageDrawable(getResources().getDrawable(resPreview));
		mRefinementId = iRefinementId;
		mRefinementType = refinementType;
	}

	/**
	 * Selection is routed to the checkbox, so setSelected and isSelected read and write the same
	 * checked state.
	 */
	@Override
	public void setSelected(final boolean selected)
	{
		mCheckBox.setChecked(selected);
	}

	@Override
	public boolean isSelected()
	{
		return mCheckBox.isChecked();
	}

	public void setOnRefinementTypeSelectedListener(final Runnable runnable)
	{
		mOnRefinementTypeSelectedListener = runnable;
	}

	public int getRefinementId()
	{
		return mRefinementId;
	}

	public RefinementType getRefinementType()
	{
		return mRefinementType;
	}
}
