/*
 * A RecyclerView that, when its height is fixed by the parent, lays its content out in a 4:3 width
 * derived from the screen height. If no width is offered, it takes that 4:3 width outright.
 * Otherwise it keeps the offered width and centres the content with equal left and right padding.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerView4to3 extends RecyclerView {
    public RecyclerView4to3(@NonNull Context context) {
        super(context);
    }

    public RecyclerView4to3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView4to3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // The full screen height is used here, not the measured height. For example, 1080 px
            // tall gives 1440 px.
            int targetWidth = metrics.heightPixels * 4 / 3;

            int currentWidth = MeasureSpec.getSize(widthSpec);
            // A width of zero becomes an exact 4:3 width, and the existing padding is left as it
            // is.
            if (currentWidth == 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            } else {
                // Half the surplus goes to each side as padding. For example, 2400 wide and a 1440
                // target gives 480 px per side. If the width is narrower than the target, no
                // side padding is added.
                int w = Math.max(0, (currentWidth - targetWidth) / 2);
                if(currentWidth > 0) {
                    setPadding(w, getPaddingTop(), w, getPaddingBottom());
                    widthSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
