/*
 * Vertical list of the effects in an effect stack, shown in reverse order of the list it is given.
 * setListEffects reverses the list, passes it to AdapterStackEffect and highlights the current
 * settings. A row click moves the highlight and asks the IStackEffects listener to open that
 * effect's settings.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;

import java.util.ArrayList;
import java.util.List;

public class StackEffects extends LinearLayout
{
    private IStackEffects          mListener;
    private AdapterStackEffect     mAdapter;
    private MVW_ScrollListVert mScrollList;

    public StackEffects(Context context)
    {
        super(context);
        createUI(context);
    }

    private void createUI(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);

        mScrollList = new MVW_ScrollListVert(context);
        mScrollList.setBackgroundColor(Color.BLACK);
        mScrollList.setChildrenClickable(true);
        mAdapter = new AdapterStackEffect(getContext());
        mScrollList.setAdapter(mAdapter);
        mScrollList.getClickedHandler().registerListner(new MCSHClicked.MCSHClickedListener()
        {
            @Override
            public void onClicked(View view, int position)
            {
                // Clicks made before a listener is set are ignored entirely, including the
                // highlight change.
                if(mListener != null)
                {
                    // Row 0 is the last entry of the list given to setListEffects, and only that
                    // row is reported as the base effect.
                    boolean init = position == 0;
                    mAdapter.setSelectedItem(position);
                    mListener.openViewEffect(mAdapter.getItem(position), init);
                }
            }

        });

        addView(mScrollList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListEffects(List<FilterSettings> list, FilterSettings properties)
    {
        List<FilterSettings> tmp = new ArrayList<>(list.size());
        // Builds a reversed copy, so [A, B, C] becomes [C, B, A] and the caller's list is left
        // untouched.
        for(int i=list.size()-1; i >= 0; i--)
        {
            tmp.add(list.get(i));
        }
        mAdapter.setList(tmp);
        // indexOf compares with equals. If properties is null or not in the list, it returns -1
        // and no row is highlighted.
        int selectedIndex = tmp.indexOf(properties);
        mAdapter.setSelectedItem(selectedIndex);
    }

    public void setListener(IStackEffects listener)
    {
        mListener = listener;
    }

    interface IStackEffects
    {
        public void openViewEffect(FilterSettings iEffect, boolean isBaseEffect);
    }
}
