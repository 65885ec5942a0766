/*
 * A dropdown row for the photo-count spinner. The constructor inflates the item layout and keeps
 * its text view, setText and getText expose that view, and setEnabled passes the state on to the
 * text and switches its color between black and gray resources.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;

/**
 * Ein Dropdown-Item für den Photocount-Filter.
 */
public class ViewDesignStylePhotocountDropdownItem extends  FrameLayout
{
    ViewGroup mMainLayout;
    TextView mText;

    public ViewDesignStylePhotocountDropdownItem(Context context)
    {
        super(context);
        mMainLayout  = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.spinner_adapter_photocount_item,null);
        mText = (TextView) mMainLayout.findViewById(R.id.spinner_adapter_photocount_item_text);
        addView(mMainLayout);

    }

    public void setText(String text){
        mText.setText(text);
    }

    /**
     * Returns the TextView itself, not its text, so callers can change its styling directly.
     */
    public TextView getText(){
        return mText;
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        mText.setEnabled(enabled);
        // The color follows the enabled state, so a disabled row also looks disabled beyond the
        // text view's own enabled flag.
        if (enabled)
            mText.setTextColor(getContext().getResources().getColor(R.color.textBlack));
        else mText.setTextColor(getContext().getResources().getColor(R.color.textGray));
    }

}
