// Stand-in for androidx.percentlayout:percentlayout 1.x (PercentFrameLayout), which the registry
// does not serve: a FrameLayout whose children may size themselves in percent of the layout
// (app:layout_widthPercent / app:layout_heightPercent, e.g. "50%").
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library's PercentLayoutHelper, this stub reads no margin percents or aspect ratio,
 * and it does not restore children's width and height after layout.
 */
public class PercentFrameLayout extends FrameLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams p = getChildAt(i).getLayoutParams();
            if (p instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) p;
                if (lp.widthPercent >= 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    // This overwrites the child's width and height for good. On the next measure
                    // they are derived again from the stored fractions.
                    lp.width = Math.round(width * lp.widthPercent);
                }
                if (lp.heightPercent >= 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    lp.height = Math.round(height * lp.heightPercent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static float percent(AttributeSet attrs, String name) {
        String value = attrs == null ? null : attrs.getAttributeValue(APP_NS, name);
        if (value == null || !value.endsWith("%")) {
            return -1f;
        }
        return Float.parseFloat(value.substring(0, value.length() - 1)) / 100f;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        /** fraction of the layout's width or height, or -1 */
        public float widthPercent = -1f;
        public float heightPercent = -1f;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            widthPercent = percent(attrs, "layout_widthPercent");
            heightPercent = percent(attrs, "layout_heightPercent");
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
