/*
 * Shows one refinement option as a fixed-size tile. A cropped image fills the tile, a selection
 * icon sits in the top-right corner, and a translucent bottom strip holds a description and a
 * price line. The tile is drawn through a rounded cutout mask, with a contour drawn on top. Every
 * invalidate recomputes the selected state by comparing the tile's refinement with the document's
 * current refinement type, so setData and any redraw request keep the selection icon in step. It
 * takes part in drag and drop only as a view that reports itself not draggable.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.views.FittingTextView;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.RefinementType;

public class ViewRefinement extends RelativeLayout implements DnDAbleView
{

    FittingTextView         priceText;
    FittingTextView         descriptionText;
    AppCompatImageView      imageView;
    AppCompatImageView      selectionView;
    GroupId                 groupId;
    RefinementType          refinement;
    ProjectDocument         document;
    /**
     * Size the tile forces on itself in onMeasure, whatever the parent offers.
     */
    private int mWidth;
    private final int mHeight;
    Drawable        mCutout;
    Drawable        mContour;

    public ViewRefinement(Context context, int w, int h, Group grp, RefinementType effekt)
    {
        super(context);
        mWidth = w;
        mHeight = h;
        // Runs before the child views exist; setData calls invalidate and so setSelected, which is
        // why setSelected checks selectionView for null.
        setData(effekt, grp);
        imageView = new AppCompatImageView(context);
        addView(imageView, new RelativeLayout.LayoutParams(w, h));
        selectionView = new AppCompatImageView(context);
        selectionView.setImageResource(R.drawable.ic_ico_tool_select_mc);
        RelativeLayout.LayoutParams rl;
        rl = new RelativeLayout.LayoutParams(UIProperties.dipToPix(17), UIProperties.dipToPix(17));
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.rightMargin = rl.topMargin = context.getResources().getDimensionPixelSize(R.dimen
                .defaultPadding);
        addView(selectionView, rl);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(false);
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        LinearLayout descriptionLinearLayout = new LinearLayout(getContext());
        int margin = UIProperties.dipToPix(4);
        descriptionLinearLayout.setPadding(margin, margin, margin, margin);
        descriptionLinearLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLinearLayout.setBackgroundColor(context.getResources().getColor(R.color
                .black_50percent_opaque));
        // Each text row gets a fifth of the tile height less one margin, so two rows plus the
        // strip's top and bottom padding fill the h / 2.5 strip exactly; e.g. h = 200 and an 8 px
        // margin give 32 px rows and 32 + 32 + 8 + 8 = 80 = 200 / 2.5.
        int textHeightPx = (int) ((float) h / 5 - margin);

        descriptionText = new FittingTextView(context);
        descriptionText.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionText.setTextColor(0xFFFFFFFF);
        descriptionText.setMaxTextWidth(mWidth);
        descriptionText.setMaxHeight(textHeightPx);
        descriptionText.setTextSize(0, getContext().getResources().getDimensionPixelSize(R.dimen
                .view_effect_description_text_size ));
        descriptionLinearLayout.addView(descriptionText, new RelativeLayout.LayoutParams(w, textHeightPx));

        priceText = new FittingTextView(context);
        priceText.setGravity(Gravity.CENTER_HORIZONTAL);
        priceText.setTextColor(0xFFFFFFFF);
        priceText.setAlpha(0.8f);
        priceText.setMaxTextWidth(mWidth);
        priceText.setMaxHeight(textHeightPx);
        priceText.setTextSize(0, getContext().getResources().getDimensionPixelSize(R.dimen
                .view_effect_price_text_size));
        descriptionLinearLayout.addView(priceText, new RelativeLayout.LayoutParams(w, textHeightPx));

        rl = new RelativeLayout.LayoutParams(w, (int)(h/2.5f));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(descriptionLinearLayout, rl);

        mCutout = getContext().getResources().getDrawable(R.drawable.view_background_cutout_round_edges);
        mContour = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges);

        // Applies the selected state again now that selectionView exists, so the icon's visibility
        // matches it.
        setSelected(isSelected());
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        Drawable cutout = mCutout;
        // Bounds are reset on every draw so that the mask and contour follow the current measured
        // size.
        cutout.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

        Drawable contour = mContour;
        contour.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Children are drawn through the callback and combined with the cutout drawable by
        // UtilDrawable.drawMultWithMask; the contour is drawn afterwards so it lies over the
        // masked content.
        UtilDrawable.drawMultWithMask(getWidth(), getHeight(), cutout, canvas,
                () -> ViewRefinement.super.dispatchDraw(canvas));

        contour.draw(canvas);
    }

    @Override
    public void drawDnD(Canvas canvas)
    {
        if (getBackground() != null)
        {
            getBackground().draw(canvas);
        }
        draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Parent constraints are discarded: the tile always measures exactly mWidth by mHeight.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getDnDWidth()
    {
        return mWidth;
    }

    @Override
    public int getDnDHeight()
    {
        return mHeight;
    }

    @Override
    public boolean isDragable()
    {
        // Always false, so this tile never starts a drag.
        return false;
    }

    public void setRefinement(String description, String price, int imageRes)
    {
        imageView.setImageResource(imageRes);
        this.descriptionText.setText(description);
        this.priceText.setText(price);
    }

    public void setDraggingVisible(boolean isDragging)
    {
        // irrelevant
    }

    public void setWidth(int width)
    {
        // Read only in onMeasure and getDnDWidth; the child layout params and text width limits
        // set in the constructor keep the original width.
        mWidth = width;
    }

    @Override
    public void setSelected(boolean selected)
    {
        if (selectionView != null)
        {
            selectionView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        super.setSelected(selected);
    }

    /**
     * Notify selection of this view if the current effect type is this effects type
     */
    public void updateSelection()
    {
        setSelected(false);
        // Clearing first means a match always goes through a false-to-true change in
        // View.setSelected, which acts only on a change of state; the refinement is compared by
        // reference with the document's current type.
        setSelected(refinement == UtilProject.getRefinementType(document));
    }

    public RefinementType getRefinement()
    {
        return refinement;
    }

    public void setData(RefinementType effekt, Group grp)
    {
        this.refinement = effekt;
        // The owning document is kept so that later selection checks read its current refinement
        // type.
        this.document = grp.getParentDocument();
        this.groupId = grp.getId();
        invalidate();
    }

    @Override
    public void invalidate()
    {
        // Every redraw request re-checks the selection before the view is invalidated.
        updateSelection();
        super.invalidate();
    }
}
