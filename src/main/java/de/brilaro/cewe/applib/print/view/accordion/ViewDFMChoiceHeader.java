/*
 * Serves as an accordion header with an icon, a headline and two separators, all inflated from a
 * layout. When the accordion reports a selection change, it switches the text colour and icon
 * between a selected and a deselected set.
 */
package de.brilaro.cewe.applib.print.view.accordion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.print.R;

public class ViewDFMChoiceHeader extends FrameLayout implements ViewAccordion.Selectable {
    private AppCompatImageView mIcon;
    private TextView mHeadline;
    /**
     * Both ids are 0 until their setters run, and selectionStateChanged passes them straight to
     * setImageResource. They should be set before the header goes into an accordion, since
     * addEntry reports selection at once.
     */
    private int mSelectedIconRes;
    private int mDeselectedIconRes;

    private int mSelectedColor;
    private int mDeselectedColor;

    private View mTopSeparator;
    private View mBottomSeparator;

    public ViewDFMChoiceHeader(Context context) {
        super(context);
        init();
    }

    public ViewDFMChoiceHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewDFMChoiceHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mSelectedColor = getContext().getResources().getColor(R.color.black_90percent_opaque);
        mDeselectedColor = getContext().getResources().getColor(R.color.href);

        // Inflated with no parent, so layout attributes on the layout's root are dropped, and
        // addView gives the view this FrameLayout's default params.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dfm_assistant_header, null);
        mIcon = v.findViewById(R.id.icon);
        mHeadline = v.findViewById(R.id.headline);
        mTopSeparator = v.findViewById(R.id.top_seperator);
        mBottomSeparator = v.findViewById(R.id.bottom_seperator);
        addView(v);
        // The headline starts in the deselected colour whatever icon is set later.
        mHeadline.setTextColor(mDeselectedColor);
    }

    public void setTopSeparatorVisibility(int visibility) {
        mTopSeparator.setVisibility(visibility);
    }

    public void setBottomSeparatorVisibility(int visibility) {
        mBottomSeparator.setVisibility(visibility);
    }

    /**
     * Unlike setDeselectedIconRes, this also shows the icon straight away, so a new header shows
     * the selected icon with deselected text until the accordion reports its state.
     */
    public void setSelectedIcon(int resId) {
        mSelectedIconRes = resId;
        mIcon.setImageResource(resId);
    }

    public void setDeselectedIconRes(int resId) {
        mDeselectedIconRes = resId;
    }

    public void setHeadline(int resId) {
        mHeadline.setText(resId);
    }

    @Override
    public void selectionStateChanged(boolean isSelected) {
        int newColor = isSelected ? mSelectedColor : mDeselectedColor;
        int newIcon = isSelected ? mSelectedIconRes : mDeselectedIconRes;
        mHeadline.setTextColor(newColor);
        mIcon.setImageResource(newIcon);
    }
}
