/*
 * A single price list row: the title sits at the left, the price text to its right and a tinted
 * arrow at the right edge. The arrow is added first with a generated id so the price can be laid
 * out left of it, and the price likewise gets an id so the title can be laid out left of the
 * price; this order keeps a long title from running under the price. Implementing Checkable lets a
 * single-choice ListView mark the row, and setChecked mirrors the flag into the selected state so
 * the background can show it.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.Compat;

public class ViewPriceListEntry extends RelativeLayout implements Checkable {

    private TextView mTitle;
    private TextView mPrice;
    private ImageView mArrow;
    private boolean mChecked = false;

    public ViewPriceListEntry(Context pContext) {
        super(pContext);

        setBackgroundColor(Color.WHITE);

        LayoutParams arrowLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        arrowLp.addRule(ALIGN_PARENT_RIGHT);

        mArrow = new ImageView(getContext());
        // A generated id is required because the price's LEFT_OF rule refers to the arrow by id.
        mArrow.setId(Compat.generateViewId());
        addView(mArrow, arrowLp);
        // Tint the arrow icon with the light pricelist text color

        Bitmap arrowBitmap = Utils.colorBitmap(getContext(), R.drawable.uis_start_ico_arrow_more, getContext()
                .getResources().getColor(R.color.text_color_pricelist_very_light));

        // Both width and height come from the same dipToPix call, so the arrow is always square;
        // filtering is on to smooth the resize.
        arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, UIProperties.dipToPix(30.0F, 20.0F), UIProperties.dipToPix(30.0F, 20.0F), true);

        mArrow.setImageDrawable(new BitmapDrawable(getContext().getResources(), arrowBitmap));


        LayoutParams priceLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        priceLp.addRule(RelativeLayout.ALIGN_RIGHT);
        priceLp.addRule(RelativeLayout.LEFT_OF, mArrow.getId()); //Left of mArrow ImageView


        mPrice = new TextView(getContext());
        // The title's LEFT_OF rule points at this id, so it must be set before the title's layout
        // params are built.
        mPrice.setId(Compat.generateViewId());
        int paddingSmall = UIProperties.GetMargin() * 2;
        // Horizontal padding only, twice the standard margin, keeps the price apart from both the
        // title and the arrow.
        mPrice.setPadding(paddingSmall, 0, paddingSmall, 0);
        mPrice.setTextAppearance(getContext(), R.style.TextAppearance_Small);
        mPrice.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));

        addView(mPrice, priceLp);

        LayoutParams titleLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        titleLp.addRule(ALIGN_PARENT_LEFT);
        // Limiting the title to the space left of the price makes a long title wrap instead of
        // overlapping the price.
        titleLp.addRule(RelativeLayout.LEFT_OF, mPrice.getId()); //Left of mPrice TextView

        mTitle = new TextView(getContext());

        mTitle.setTextAppearance(getContext(), R.style.TextAppearance_Small);
        addView(mTitle, titleLp);

        // This ripple drawable replaces the white background set at the start of the constructor.
        setBackgroundResource(R.drawable.ripple_background);
    }

    public void setTitle(String pTitle) {
        mTitle.setText(pTitle);
    }

    /**
     * Takes a string resource id, resolved by the TextView, rather than literal text.
     */
    public void setTitle(int pId) {
        mTitle.setText(pId);
    }

    public void setPrice(String price) {
        mPrice.setText(price);
    }

    @Override
    public void setChecked(boolean pBoolean) {
        // Besides the flag, the selected state is updated so state-dependent drawables in the row
        // reflect the choice.
        mChecked = pBoolean;
        setSelected(pBoolean);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;

    }
}
