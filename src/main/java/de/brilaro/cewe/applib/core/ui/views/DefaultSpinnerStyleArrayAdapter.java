package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter in the platform's spinner style: each item shows the text that
 * {@link #getStringForItem} gives for it, in the closed spinner and in its drop-down list.
 */
public abstract class DefaultSpinnerStyleArrayAdapter<T> extends ArrayAdapter<T>
{
    public DefaultSpinnerStyleArrayAdapter(Context context, int resource, List<T> objects)
    {
        super(context, resource, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public DefaultSpinnerStyleArrayAdapter(Context context, int resource, T[] objects)
    {
        super(context, resource, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The text shown for an item.
     */
    protected abstract String getStringForItem(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return setText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return setText(super.getDropDownView(position, convertView, parent), position);
    }

    private View setText(View view, int position)
    {
        if (view instanceof TextView)
        {
            ((TextView) view).setText(getStringForItem(getItem(position)));
        }
        return view;
    }
}
