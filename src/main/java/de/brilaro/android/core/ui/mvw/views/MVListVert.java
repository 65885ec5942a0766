/*
 * Adapter-driven view that arranges its children with an MLListVert layout. createLayoutStart
 * builds that layout and keeps it in mLayout, and the spacing between children is stored on it as
 * its inner padding.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.modlay.MLListVert;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;

public class MVListVert<CustomAdapter extends Adapter> extends MVBasic<CustomAdapter>
{
    private MLListVert mLayout;

    public MVListVert(Context context)
    {
        super(context);
    }

    @Override
    protected ModularLayout<ModularLayoutParams> createLayoutStart()
    {
        mLayout = new MLListVert(this);
        return mLayout;
    }

    @Override
    public void setPaddingBetweenChildren(int paddingBetweenChildren)
    {
        // mLayout is assigned only in createLayoutStart, so both padding accessors need that
        // method to have run first.
        mLayout.setPaddingInner(paddingBetweenChildren);
    }

    @Override
    public int getPaddingBetweenChildren()
    {
        return mLayout.getPaddingInner();
    }

    /**
     * These two overrides add no behaviour of their own and only delegate to the framework
     * implementation.
     */
    @Override
    public void forceLayout()
    {
        super.forceLayout();
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();
    }
}
