/*
 * A dropdown row that shows a filter option's display name, with its layout inflated once in the
 * constructor. setItem updates the title asynchronously. It interrupts the previous setter thread,
 * then forks a new one that waits for the previous thread to end and posts the text update to the
 * main thread. When a recycled row receives several items quickly, the earlier setters are cut
 * short and the newest name is the last one applied.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;

/**
 * Spezialisiertes FrameLayout für den Dropdown des Design-Style-Filters.
 */
public class ViewDesignStyleDropdownItem extends  FrameLayout
{
    ViewGroup mMainLayout;
    TextView mTitle;
    FilterOption mMeta;
    Thread mSetter;

    public ViewDesignStyleDropdownItem(Context context)
    {
        super(context);
        mMainLayout  = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.spinner_adapter_design_styles_item,null);
        mTitle = (TextView) mMainLayout.findViewById(R.id.spinner_adapter_design_styles_item_title);
        addView(mMainLayout);

    }

    public void setItem(FilterOption designStyleMeta){
        Thread previousSetter = mSetter;
        if (previousSetter!=null)
            previousSetter.interrupt();
        // Stored for reference only; the title is set from the parameter captured by the lambda.
        mMeta = designStyleMeta;

        mSetter = Forked.fork(() ->
        {
            try
            {
                // auf das Ende des vorherigen Setters warten
                if (previousSetter!=null)
                {
                    previousSetter.interrupt();
                    // Joining ensures the previous setter has stopped or already posted its text,
                    // so this post lands after it on the main queue and the newest name wins.
                    previousSetter.join();
                }
                Interrupt.check();


                // The TextView may only be changed on the main thread, hence the post through a
                // main-looper Handler.
                new Handler(Looper.getMainLooper()).post(() -> {
                    mTitle.setText(designStyleMeta.getDisplayName());
                });
            } catch (InterruptedException e)
            {
                // abgebrochen, ein neuerer Setter übernimmt
            }
        });

    }

}
