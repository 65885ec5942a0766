/*
 * Feeds the effect stack list. Each row is a StackEffectItem showing a number and the localized
 * effect title from EffectsFactory.getStrEffect, and one position is highlighted as selected.
 * setList replaces the backing list and setSelectedItem moves the highlight; both notify the
 * attached list view so the rows are bound again. Rows are recycled through convertView, which
 * works because only one view type exists.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.ui.UIProperties;

import java.util.ArrayList;
import java.util.List;

public class AdapterStackEffect extends BaseAdapter
{
    private Context               mContext;
    private List<FilterSettings> mListEffects;
    /**
     * Row index drawn as selected. It stays 0 until setSelectedItem is called, and a value outside
     * the list, such as -1, highlights no row.
     */
    private int                   mSelectedPosition;

    public AdapterStackEffect(Context context)
    {
        mContext = context;
        mListEffects = new ArrayList<>();
    }

    public void setList(List<FilterSettings> list)
    {
        // The given list is held by reference, so later changes to it show up here only after the
        // next notify.
        mListEffects = list;
        this.notifyDataSetChanged();
    }

    public void setSelectedItem(int position)
    {
        mSelectedPosition = position;
        // Observers are notified so that visible rows are bound again and setSelected is reapplied
        // against the new position.
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount()
    {
        return mListEffects.size();
    }

    @Override
    public FilterSettings getItem(int position)
    {
        return mListEffects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // A single view type means any convertView handed back is a StackEffectItem, which the
        // cast in getView relies on.
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StackEffectItem view;
        if(convertView == null)
        {
            view = new StackEffectItem(mContext);
        }
        else
        {
            view = (StackEffectItem)convertView;
        }

        // Numbers count down from the top. With 3 entries, position 0 reads "3. " and position 2
        // reads "1. ". Because StackEffects passes the list reversed, each label equals the
        // entry's 1-based index in the caller's original order.
        view.setText(getCount() - position + ". " + EffectsFactory.getStrEffect(mContext.getResources(), getItem(position).filterId().get()));
        // This is reapplied on every bind because a recycled row keeps the state of whichever
        // entry it last showed.
        view.setSelected(position == mSelectedPosition);
        return view;
    }

    /**
     * Hilfs-Klasse zur Darstellung der einzelnen Einträge im StackEffekts
     */
    class StackEffectItem extends LinearLayout
    {

        private static final int COLOR_BACKGROUND    = Color.BLACK;
        private static final int COLOR_LINE          = 0xFF393C3F;
        private static final int COLOR_TEXT_SELECTED = 0xFF32A4CE;
        private static final int COLOR_TEXT          = Color.WHITE;

        private TextView mText;
        private View     mViewLine;

        public StackEffectItem(Context context)
        {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            final int c = UIProperties.GetPadding();

            mViewLine = new View(context);
            mViewLine.setBackgroundColor(COLOR_LINE);
            // A one-pixel separator line above the text divides consecutive rows.
            addView(mViewLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

            mText = new TextView(context);
            mText.setMinimumHeight(UIProperties.GetMinSize());
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setPadding(c, c, c, c);
            addView(mText);

        }

        public void setText(String text)
        {
            mText.setText(text);
        }

        @Override
        public void setSelected(boolean selected)
        {
            super.setSelected(selected);

            // A selected row is marked by highlight-coloured bold text, and other rows use white
            // normal text.
            if(selected)
            {
                mText.setTextColor(COLOR_TEXT_SELECTED);
                mText.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                mText.setTextColor(COLOR_TEXT);
                mText.setTypeface(null, Typeface.NORMAL);
            }
        }

        @Override
        public void setPressed(boolean pressed)
        {
            super.setPressed(pressed);

            // While pressed, the row fills with the highlight colour and the text turns white for
            // contrast. On release, the background returns to black and the text colour is
            // restored from the selected state, so a pressed selected row goes back to highlighted
            // text.
            if(pressed)
            {
                setBackgroundColor(COLOR_TEXT_SELECTED);
                mText.setTextColor(COLOR_TEXT);
            }
            else
            {
                setBackgroundColor(COLOR_BACKGROUND);
                if(isSelected())
                {
                    mText.setTextColor(COLOR_TEXT_SELECTED);
                }
                else
                {
                    mText.setTextColor(COLOR_TEXT);
                }
            }
        }
    }
}
