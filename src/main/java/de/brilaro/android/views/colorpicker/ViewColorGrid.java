/*
 * A scrollable grid of square color buttons built from a list of colors. Tapping a button marks it
 * with a check image and reports the color to a listener. The grid is built during measuring, once
 * for each new width, with as many buttons per row as fit at the minimum size. Buttons are found
 * by color through a map and by list position through their view ids. selectColor uses both to
 * move the check mark and to look up the reported color.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.R;
import de.brilaro.android.views.ViewImage;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewColorGrid extends ScrollView {

    public interface ViewColorGridListener {
        void onColorChanged(int current, int color, int viewId);
    }

    private Integer mLastWidth;
    private LinearLayout mLLVer;
    // color buttons by their color
    private Map<Integer, View> mViewMap;
    private List<Integer> mFavoriteColors;
    private int mSelectedPosition = 0;
    private ViewImage mSelectedView;
    private ViewColorGridListener mListener;

    /**
     * The list is kept by reference. If the current color is not in it, indexOf gives -1 and no
     * button starts out checked.
     */
    public ViewColorGrid(Context context, List<Integer> prevColors, int currentColor) {
        super(context);
        mViewMap = new TreeMap<Integer, View>();
        mFavoriteColors = prevColors;
        mSelectedPosition = prevColors.indexOf(currentColor);
    }

    public void selectColor(int color) {
        // Runs later on the view's message queue. A color that has no button yet, or is not in the
        // list, is ignored.
        post(() -> {
            if (!(mViewMap.get(color) instanceof ViewImage)) {
                return;
            }
            if (mSelectedPosition >= 0) {
                mFavoriteColors.get(mSelectedPosition);
            }
            if (mSelectedView != null) {
                mSelectedView.setBitmap((IBitmap) null);
            }
            // Colors without a button, before the first measure pass or not in the list, were
            // skipped above.
            mSelectedView = (ViewImage) mViewMap.get(color);
            mSelectedView.setBitmap(R.drawable.colorpicker_accept);
            // The view id is the button's index in the color list, so the listener gets the color
            // at that index.
            mSelectedPosition = mSelectedView.getId();
            if (mListener != null) {
                mListener.onColorChanged(0, mFavoriteColors.get(mSelectedPosition), mSelectedPosition);
            }
        });
    }

    /**
     * Rebuilds all rows only when the width differs from the last build, so repeated measure
     * passes at the same width keep the existing views and selection.
     */
    private void initIfNeeded(int parentWidth) {
        if (mLastWidth != null && mLastWidth.intValue() == parentWidth) {
            return;
        }

        mLastWidth = parentWidth;

        removeAllViews();

        mLLVer = new LinearLayout(getContext());
        mLLVer.setOrientation(LinearLayout.VERTICAL);

        int min_size = UIProperties.GetMinSize();
        int c = mFavoriteColors.size();
        // at least one column, even if the width is smaller than one button
        int w = Math.max(1, parentWidth / min_size);
        // Example: width 500 with minimum size 100 and 7 colors gives 5 columns of 100 pixels
        // each. span rounds 7 / 5 up to 2 rows, holding 5 and 2 buttons.
        int s = parentWidth / w;
        int span = c / w;
        if ((c % w) > 0) {
            span++;
        }
        for (int i = 0, idx = 0; i < span && idx < c; i++) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int big = 0; big < w && idx < c; big++, idx++) {
                ViewImage view = new ViewImage(getContext());
                view.setId(idx);
                final int color = mFavoriteColors.get(idx);
                // If a color appears twice, the later button replaces the earlier one in the map.
                mViewMap.put(color, view);
                if (idx == mSelectedPosition) {
                    view.setBitmap(R.drawable.colorpicker_accept);
                    mSelectedView = view;
                }
                view.setBackgroundColor(mFavoriteColors.get(idx));
                ll.addView(view, new ViewGroup.LayoutParams(s, s));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectColor(color);
                    }
                });
            }
            mLLVer.addView(ll);
        }

        addView(mLLVer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        initIfNeeded(parentWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListenerOnColorChanged(ViewColorGridListener mlistener) {
        mListener = mlistener;
    }
}
