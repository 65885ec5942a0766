/*
 * Adapts a list of items into rows for a list or spinner, with an optional thin separator row
 * between items. When separators are on, even rows map to item position/2 and odd rows are
 * separators; getCount, getItem, getItemViewType and getView all apply this mapping. Items that
 * implement IViewable build their own view and then receive the adapter's text, icon and separator
 * styling. Other items are shown in a TextView styled from the adapter's fields and filled through
 * setText. Subclasses can override setText and prepareView to adjust each row after it is bound.
 */
package de.brilaro.android.core.ui.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.WDYViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is a helper to create an adapter from an array list
 */
public class AdapterArray<Type> extends AbsListAdapter implements SpinnerAdapter {

    protected Context mContext;
    /**
     * Backing items, possibly a caller's list used as given; getCount and getItem treat null as
     * empty.
     */
    protected List<Type> mArray;
    protected int mTextColor = Color.BLACK;
    protected Typeface mTextTypeface = Typeface.DEFAULT;
    protected float mTextSize = 18;
    private int mTextGravity = Gravity.CENTER;
    /**
     * Default separator color, applied to separator rows and to item views implementing
     * IViewWithSeparator.
     */
    private int mSeparatorColor = 0xFF4C4C4C;
    private boolean mEnabledSeparator = false;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    /**
     * Passed unchanged to views implementing IViewWithIcon; the adapter itself does not interpret
     * it.
     */
    private int mIconColorRes = -1;
    /**
     * Icon size in pixels, converted from 18 dip when the adapter is created.
     */
    private int mIconSize = UIProperties.dipToPix(18f);
    /**
     * Template for item backgrounds; each new TextView gets its own drawable made from this one's
     * constant state.
     */
    private Drawable mItemBackgroundDrawable;

    /**
     * Uses the given list itself, not a copy, so later edits to it appear at the next adapter
     * query.
     */
    public AdapterArray(Context context, List<Type> array) {
        mContext = context;
        mArray = array;
        init();
    }

    public AdapterArray(Context context) {
        mContext = context;
        mArray = new ArrayList<Type>();
        init();
    }

    /**
     * Copies the element references into a new list, so replacing array slots later does not
     * affect the adapter; a null array throws on items.length.
     */
    public AdapterArray(Context context, Type[] items) {
        mContext = context;
        mArray = new ArrayList<Type>(items.length);

        for (int i = 0; i < items.length; i++) {
            mArray.add(items[i]);
        }

        init();
    }

    /**
     * Default padding for rows built as TextViews: 16 dip left and right, 10 dip top and bottom,
     * converted to pixels.
     */
    private void init() {
        mPaddingLeft = mPaddingRight = UIProperties.dipToPix(16f);
        mPaddingTop = mPaddingBottom = UIProperties.dipToPix(10f);
    }

    public boolean isItemExpandable(int position) {
        return false;
    }

    public View getViewInThread(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public boolean expandContractItem(int position) {
        return false;
    }

    @Override
    public int getCount() {
        if (mArray == null) {
            return 0;
        } else {
            // Example: three items give 3 * 2 - 1 = 5 rows (item, separator, item, separator,
            // item), with no trailing separator.
            if (mEnabledSeparator)
                // an empty list has no separators either
                return mArray.isEmpty() ? 0 : mArray.size() * 2 - 1;
            else
                return mArray.size();
        }
    }

    @Override
    public Type getItem(int position) {
        if (mArray == null) {
            return null;
        } else {
            // Halves the row position when separators are on, so row 4 gives item 2; an odd
            // separator row such as 3 maps to the item before it, item 1.
            return mArray.get(mEnabledSeparator ? position / 2 : position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so with separators the ids also count separator rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With separators, odd rows are separators (type 1); without them every row is an item.
        return mEnabledSeparator ? position % 2 : 0;  // 0 for an item, 1 for a separator
    }

    @Override
    public int getViewTypeCount() {
        // One type for the item and, with separators, one for the separator; a Spinner takes
        // only an adapter of one type.
        return mEnabledSeparator ? 2 : 1;
    }

    /**
     * Builds a separator view with a generated id only when there is no view to reuse; a reused
     * view is given the current separator color if it supports one.
     */
    public View getViewSeparator(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new ViewSeparator(mContext);
            convertView.setId(WDYViewCompat.generateViewId());
        }

        if (convertView instanceof IViewWithSeparator) {
            IViewWithSeparator o = (IViewWithSeparator) convertView;
            o.setSeparatorColor(mSeparatorColor);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Odd rows are separators only while separators are enabled; this low-bit test matches
        // position % 2 in getItemViewType.
        if (mEnabledSeparator && (position & 1) != 0) {
            return getViewSeparator(position, convertView, parent);
        } else {
            View result;
            final Type item = mArray.get(mEnabledSeparator ? position / 2 : position);

            if (item instanceof IViewable) {
                // The item fills or reuses convertView itself; adapter styling is then pushed onto
                // whichever of the interfaces the returned view implements.
                @SuppressWarnings("unchecked")
                View view = ((IViewable) item).getView(mContext, convertView);

                if (view instanceof IViewWithText) {
                    ((IViewWithText) view).setTextColor(mTextColor);
                }

                if (view instanceof IViewWithIcon) {
                    IViewWithIcon iconSupport = (IViewWithIcon) view;
                    iconSupport.setIconColorRes(mIconColorRes);
                    iconSupport.setIconSize(mIconSize);
                }

                if (view instanceof IViewWithSeparator) {
                    IViewWithSeparator o = (IViewWithSeparator) view;
                    o.setSeparatorColor(mSeparatorColor);
                }

                // The hook runs after the adapter styling, so a subclass can override that styling
                // per row.
                prepareView(view, item, position);
                result = view;
            } else {
                TextView view = null;

                // Styling is applied only when a TextView is created; a recycled convertView keeps
                // the settings it was built with and only gets new text.
                if (convertView == null) {
                    view = new TextView(mContext);

                    if (mItemBackgroundDrawable != null) {
                        // View.setBackground exists from API level 16; lower levels use
                        // setBackgroundDrawable.
                        if (API.getSdkVersion() >= 16) {
                            view.setBackground(mItemBackgroundDrawable.getConstantState().newDrawable());
                        } else {
                            view.setBackgroundDrawable(mItemBackgroundDrawable.getConstantState().newDrawable());
                        }
                    }

                    view.setGravity(Gravity.CENTER);
                    view.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
                    view.setGravity(mTextGravity);
                    view.setTextColor(mTextColor);
                    view.setTypeface(mTextTypeface);
                    view.setTextSize(mTextSize);
                } else {
                    // Expects the recycled view to be a TextView, as built by this branch; any
                    // other view type fails this cast.
                    view = (TextView) convertView;
                }

                setText(item, view, position);
                prepareView(view, item, position);
                result = view;
            }

            return result;
        }
    }

    /**
     * Shows item.toString(); override to show different text for an item.
     */
    protected void setText(Type item, TextView view, int position) {
        view.setText(item.toString());
    }

    protected void prepareView(View view, Type item, int position) {

    }

    /**
     * Keeps the given list as is and notifies observers; the styling and separator setters below
     * only store values and do not notify.
     */
    public void setArray(List<Type> array) {
        this.mArray = array;
        notifyDataSetChanged();
    }

    public void setArray(Type[] items) {
        mArray = new ArrayList<Type>(items.length);

        for (int i = 0; i < items.length; i++) {
            mArray.add(items[i]);
        }

        notifyDataSetChanged();
    }

    public List<Type> getArray() {
        return mArray;
    }

    /**
     * Returns an index in the backing list, not a row position; with separators on, the item's row
     * is twice this index.
     */
    public int indexOf(Type item) {
        return mArray.indexOf(item);
    }

    public boolean contains(Type item) {
        if (mArray == null)
            return false;
        else
            return mArray.contains(item);
    }

    public void setIconColorRes(int res) {
        this.mIconColorRes = res;
    }

    public void setIconSize(int size) {
        this.mIconSize = size;
    }

    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.mTextTypeface = typeface;
    }

    public void setTextSize(float size) {
        this.mTextSize = size;
    }

    public void setSeparatorColor(int color) {
        this.mSeparatorColor = color;
    }

    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.mPaddingLeft = paddingLeft;
        this.mPaddingTop = paddingTop;
        this.mPaddingRight = paddingRight;
        this.mPaddingBottom = paddingBottom;
    }

    /**
     * Changes the row count, the position mapping and the view types, but does not notify
     * observers itself.
     */
    public void setEnabledSeparator(boolean enabled) {
        this.mEnabledSeparator = enabled;
    }

    public void setTextGravity(int gravity) {
        this.mTextGravity = gravity;
    }

    public void setItemBackgroundDrawable(Drawable drawable) {
        this.mItemBackgroundDrawable = drawable;
    }

    // SpinnerAdapter =================================================================

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built the same way as the closed spinner row, including separators.
        return getView(position, convertView, parent);
    }

    // Implementation of a separator ==================================================

    private class ViewSeparator extends View implements IViewWithSeparator {

        public ViewSeparator(Context context) {
            super(context);
            setBackgroundColor(mSeparatorColor);
        }

        @Override
        public void setSeparatorColor(int color) {
            setBackgroundColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is 50 pixels unless the parent fixes it exactly, and height is always 2
            // pixels; for example, an EXACTLY 720 spec measures 720 by 2.
            int size = 50;

            switch (MeasureSpec.getMode(widthMeasureSpec)) {
                case MeasureSpec.UNSPECIFIED:
                case MeasureSpec.AT_MOST:
                    size = 50;
                    break;
                case MeasureSpec.EXACTLY:
                    size = MeasureSpec.getSize(widthMeasureSpec);
                    break;
            }

            setMeasuredDimension(size, 2);
        }
    }
}
