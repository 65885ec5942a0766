/*
 * Supplies the views for a spinner of filter options. Each non-null entry becomes a dropdown item
 * showing that option, and each null entry becomes a disabled separator row. The array is copied
 * once in the constructor. getView delegates to getDropDownView, so the closed spinner and its
 * dropdown render the same way, and isEnabled together with areAllItemsEnabled keeps separators
 * from being picked.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import de.brilaro.cewe.applib.core.R;

import java.util.Arrays;

/**
 * Adapter für den Design-Style-Filter. Null-Einträge werden als nicht auswählbare Trenner dargestellt.
 * spinner_adapter_design_styles_item.xml
 */
public class  SpinnerAdapterDesignStyles extends BaseAdapter implements SpinnerAdapter
{
    private FilterOption[] mMetas;

    public SpinnerAdapterDesignStyles(FilterOption[] metas)
    {
        // Copies the array so later changes to the caller's array do not change the rows. The copy
        // is shallow, so the FilterOption objects are shared, and a null array fails here with
        // NullPointerException.
        mMetas = Arrays.copyOf(metas, metas.length);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (mMetas[position] != null)
        {
            ViewDesignStyleDropdownItem tv = null;

            //use recycledView
            if (convertView instanceof ViewDesignStyleDropdownItem)
                tv = (ViewDesignStyleDropdownItem) convertView;
            else
                tv = new ViewDesignStyleDropdownItem(parent.getContext());

            // getItem returns the same array entry, which is non-null on this branch.
            tv.setItem(getItem(position));

            return tv;
        } else{
            if (convertView!=null){
                return convertView;
            }


            else{
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.spinner_adapter_design_style_separator,null);
                // Only greys out the separator view; whether the row can be chosen is decided by
                // isEnabled.
                view.setEnabled(false);
                return view;
            }

        }
    }

    @Override
    public int getCount()
    {
        return mMetas.length;
    }

    @Override
    public FilterOption getItem(int position)
    {
        return mMetas[position];
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the ID, and mMetas is assigned only in the constructor, which is
        // what hasStableIds relies on.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        return getDropDownView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (mMetas[position] == null)
        {
            return 1;
        } else
        {
            return 0;
        }
    }

    @Override
    public boolean isEmpty()
    {
        return mMetas.length == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }


    @Override
    public boolean areAllItemsEnabled()
    {
        // False because null entries make some rows unselectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Null entries are separators and cannot be picked.
        return mMetas[position] != null;

    }

    @Override
    public boolean hasStableIds(){
        return true;
    }
}
