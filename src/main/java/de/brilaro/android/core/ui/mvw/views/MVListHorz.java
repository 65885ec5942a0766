/*
 * Adapter-driven view that arranges its children with an MLListHorz layout. createLayoutStart
 * builds that layout and keeps it in mLayout, and the spacing between children is read and written
 * on it as its inner padding.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.modlay.MLListHorz;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;

public class MVListHorz<CustomAdapter extends Adapter> extends MVBasic<CustomAdapter>
{
    private MLListHorz mLayout;

    public MVListHorz(Context context)
    {
        super(context);
    }

    @Override
    protected ModularLayout<ModularLayoutParams> createLayoutStart()
    {
        mLayout = new MLListHorz(this);
        return mLayout;
    }

    @Override
    public void setPaddingBetweenChildren(int paddingBetweenChildren)
    {
        // mLayout is assigned only in createLayoutStart, so this needs that method to have run
        // first.
        mLayout.setPaddingInner(paddingBetweenChildren);
    }

    @Override
    public int getPaddingBetweenChildren()
    {
        return mLayout.getPaddingInner();
    }
}
