/*
 * Renders a list of photo counts as localized labels in a spinner. getItem turns each integer into
 * text: non-negative values use a plural string containing the number, -2 and -1 map to two fixed
 * strings, and any other negative value throws IllegalStateException. getDropDownView puts that
 * text into a ViewDesignStylePhotocountDropdownItem, and getView reuses the same view with its
 * minimum height cleared.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import de.brilaro.cewe.applib.core.R;

import java.util.List;

/**
 * Der Adapter wird verwendet um die Einträge im {@link android.widget.Spinner} dynamisch zu rendern.
 */
public class SpinnerAdapterPhotocounts implements SpinnerAdapter
{

    Context mContext;
    List<Integer> mCounts;

    public SpinnerAdapterPhotocounts(Context context, List<Integer> photocounts)
    {
        // The list is kept by reference, so getCounts hands back the very list the caller passed
        // in.
        mCounts = photocounts;
        mContext = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The cast requires every recycled view to be a photocount item; a view of another class
        // would raise ClassCastException.
        ViewDesignStylePhotocountDropdownItem tv = (ViewDesignStylePhotocountDropdownItem) convertView;

        if (tv == null)
        {
            tv = new ViewDesignStylePhotocountDropdownItem(parent.getContext());
        }
        tv.setText(getItem(position) + "" );
        return tv;
    }

    @Override
    public int getCount()
    {
        return mCounts.size();
    }

    @Override
    public String getItem(int position)
    {
        int count = mCounts.get(position);
        if (count >= 0){
            // Example: count 3 selects the plural form for 3 and String.format inserts 3; count 0
            // also takes this branch.
            String format = mContext.getResources().getQuantityString(R.plurals.layout_filter_image_count_x, count);
            String result = String.format(format,count);
            return result;
        }
        else if (count == -2){
            return mContext.getResources().getString(R.string.layout_filter_any_image_count);
        }
        else if (count == -1)
            return mContext.getResources().getString(R.string.editor_layout_imagecount_matching);
        else throw new IllegalStateException("negative count");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View getDrop = getDropDownView(position,convertView,parent);
        // Clears any minimum height so the collapsed spinner view is sized by its content.
        getDrop.setMinimumHeight(0);
        return getDrop;
    }

    @Override
    public boolean isEmpty()
    {
        return mCounts.size() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }

    public List<Integer> getCounts()
    {
        return mCounts;
    }


    @Override
    public long getItemId(int position)
    {
        // The position serves as the ID, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

}
