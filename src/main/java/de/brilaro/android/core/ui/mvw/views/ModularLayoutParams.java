package de.brilaro.android.core.ui.mvw.views;

import android.view.ViewGroup;

/**
 * Layout params that also carry the adapter view type, letting the recycle bin sort scrap views
 * into per-type pools.
 */
public class ModularLayoutParams extends ViewGroup.MarginLayoutParams
{
    /** The type of the view from the adapter, read by the ModularRecycleBin. **/
    int viewType;

    public ModularLayoutParams(int width, int height)
    {
        super(width, height);
    }

    /**
     * A negative viewType means the view is never recycled.
     */
    public ModularLayoutParams(int width, int height, int viewType)
    {
        super(width, height);

        this.viewType = viewType;
    }
}
