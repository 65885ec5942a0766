/*
 * Shows an item label and its price from the item_and_cost layout, and implements Checkable with a
 * boolean flag. setChecked also sets the selected state on the inflated root, so the layout's
 * selected styling follows the checked state.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.cewe.cewefotowelt.R;

/**
 * Shows an item text together with its price and can be checked.
 *
 */
public class ViewItemAndPrice extends FrameLayout implements Checkable
{
	private ViewGroup mLayout;
	private TextView mItem;
	private TextView mPrice;
	private boolean mIsChecked;
	
	public ViewItemAndPrice(Context context)
	{
		super(context);
		mIsChecked=false;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this view passed as root, inflate attaches the layout and returns the root, so
		// mLayout is this view itself.
		mLayout=(ViewGroup) inflater.inflate(R.layout.item_and_cost, this);
		mItem=(TextView)mLayout.findViewById(R.id.item_text);
		mPrice=(TextView)mLayout.findViewById(R.id.price_text);
	}
	void setContent(CharSequence text,CharSequence cost){
		mItem.setText(text);
		mPrice.setText(cost);
	}
	
	/**
	 * Resolves the string resource and delegates to the text overload.
	 */
	void setContent(int res,CharSequence cost){
		setContent(getContext().getResources().getString(res),cost);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public void setChecked(boolean checked)
	{
		// Flag and selected state are set together; toggle goes through here, so they stay in
		// step.
		mIsChecked=checked;
		mLayout.setSelected(checked);
	}
	@Override
	public boolean isChecked()
	{
		return mIsChecked;
	}
	@Override
	public void toggle()
	{
		setChecked(!mIsChecked);
	}
}
