/*
 * Supplies page-layout templates to an adapter view, binding each one into a recycled ViewLayout
 * drawn with the shared image-area and text-box bitmaps. Every cell is mViewHeight tall and
 * mViewHeight times the page aspect ratio wide. setTemplates and setPageAspectRatio trigger a
 * rebind through notifyDataSetChanged. The project orientation is only pushed into views as they
 * are bound.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewLayout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import java.util.List;

public class AdapterLayouts extends BaseAdapter {
    private Context mContext;
    private List<Template> mCurrentTemplates;
    private int mViewHeight;
    private float mPageAspectRatio;
    private UtilWDYPPM.Orientation mPrjOrientation;
    private Drawable mViewBackground;
    private Bitmap mBmpTextBox;
    private Bitmap mBmpImageArea;

    public AdapterLayouts(Context ctx, Bitmap bmpImageArea, Bitmap bmpTextBox, float aspectRatio) {
        this.mContext = ctx;
        this.mBmpImageArea = bmpImageArea;
        this.mBmpTextBox = bmpTextBox;
        // Cell height is fixed at 90 dip in pixels; width is derived from it on each bind, so only
        // the aspect ratio changes the cell shape.
        this.mViewHeight = UIProperties.dipToPix(90.0F);
        this.mPageAspectRatio = aspectRatio;
        mViewBackground = ctx.getResources().getDrawable(R.drawable.uis_editor_genericbox);
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up on the next
     * bind; null is allowed and reads as an empty adapter.
     */
    public void setTemplates(List<Template> templates) {
        mCurrentTemplates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mCurrentTemplates == null)
            return 0;

        return mCurrentTemplates.size();
    }

    @Override
    public Template getItem(int position) {
        if (mCurrentTemplates == null)
            return null;

        return mCurrentTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewLayout layout = null;

        // Only one view type is reported, so any recycled view handed back here is a ViewLayout
        // and the cast holds.
        if (convertView == null) {
            layout = new ViewLayout(mContext, mBmpImageArea, mBmpTextBox);
        } else {
            layout = (ViewLayout) convertView;
        }

        // The width truncates toward zero, e.g. a height of 270 px at ratio 1.5 gives 405, and 270
        // × 0.7 = 189.
        layout.setSize((int) (mViewHeight * mPageAspectRatio), mViewHeight);
        layout.setModel(mCurrentTemplates.get(position));
        layout.setPrjOrientation(mPrjOrientation);
        return layout;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        if (mCurrentTemplates == null || mCurrentTemplates.size() < 1) {
            return true;
        }
        return false;
    }

    public int getViewWidth() {
        return (int) (mViewHeight * mPageAspectRatio);
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    /**
     * Returns false and skips the refresh when the ratio is exactly equal (plain float
     * comparison), so callers can tell whether the cells were resized.
     */
    public boolean setPageAspectRatio(float aspectRatio) {
        if (mPageAspectRatio == aspectRatio)
            return false;

        mPageAspectRatio = aspectRatio;
        notifyDataSetChanged();
        return true;
    }

    public List<Template> getTemplates() {
        return mCurrentTemplates;
    }

    /**
     * Does not notify, so the new orientation reaches only views bound after this call.
     */
    public void setProjectOrientation(UtilWDYPPM.Orientation orientation) {
        mPrjOrientation = orientation;
    }
}
