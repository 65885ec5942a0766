package de.brilaro.cewe.applib.core.ui.help;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Gives every item of a grid one span size in portrait and another in landscape, after the
 * current orientation of the given view.
 */
public class SpanSizeLookupByOrientation extends GridLayoutManager.SpanSizeLookup
{
    private final View mView;
    private final int  mSpanSizePortrait;
    private final int  mSpanSizeLandscape;

    public SpanSizeLookupByOrientation(View view, int spanSizePortrait, int spanSizeLandscape)
    {
        mView = view;
        mSpanSizePortrait = spanSizePortrait;
        mSpanSizeLandscape = spanSizeLandscape;
    }

    @Override
    public int getSpanSize(int position)
    {
        boolean landscape = mView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape ? mSpanSizeLandscape : mSpanSizePortrait;
    }
}
