/*
 * Base sheet view that can pin its measured height to a fixed value and attaches a material
 * BottomSheetBehavior on its first measure. Expanding and collapsing go through that behavior. The
 * close listener is told of collapses both by the behavior's state callback and by
 * collapseBottomSheet. Subclasses use deselectAllButtons to leave a single selected child in a
 * button group.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.core.collections.Arrays;

/**
 * Base class for bottom sheets which can be pulled up from the bottom to a maximum height
 */
public class ViewBottomSheet extends FrameLayout {

    private OnCloseSheet  mOnCloseSheet;
    /**
     * Zero means no fixed height; any other value becomes the exact measured height.
     */
    private int           mMaximumHeight = 0;

    private BottomSheetBehavior mSheetBehavior;

    public ViewBottomSheet(Context context) {
        this(context, null);
    }

    public ViewBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewBottomSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int value) {
        // Only a changed value triggers a new measure pass.
        boolean needLayout = mMaximumHeight != value;
        mMaximumHeight = value;

        if (needLayout) {
            forceLayout();
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so the sheet gets exactly this height however much
        // space is offered.
        if (mMaximumHeight != 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaximumHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Looked up lazily because BottomSheetBehavior.from throws unless the view already sits in
        // a CoordinatorLayout.
        if (mSheetBehavior == null) {
            mSheetBehavior = BottomSheetBehavior.from(this);
            mSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Runs whenever the sheet settles in the collapsed state, whether the user
                    // dragged it there or code set the state.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (mOnCloseSheet != null) {
                            mOnCloseSheet.onCloseSheet(ViewBottomSheet.this);
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }
    }

    /**
     * Precondition: the view has been measured once; before that the behavior is still null.
     */
    public void toggleBottomSheet() {
        if (mSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            collapseBottomSheet();
        }
    }

    public void collapseBottomSheet() {
        // Acts only from the expanded state. The listener is called here and again by the state
        // callback when the behavior reaches collapsed.
        if (mSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (mOnCloseSheet != null) {
                mOnCloseSheet.onCloseSheet(ViewBottomSheet.this);
            }
        }
    }

    protected void deselectAllButtons(@NonNull ViewGroup group, View... exceptions) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A null array skips every child. Otherwise the listed views keep their selection and
            // all other direct children are cleared.
            if (exceptions == null || Arrays.contains(exceptions, v)) {
                continue;
            }
            v.setSelected(false);
        }
    }

    public void setOnCloseSheet(OnCloseSheet onCloseSheet) {
        mOnCloseSheet = onCloseSheet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the sheet, so touches do not pass through to views
        // behind it.
        return true;
    }

    public interface OnCloseSheet {

        void onCloseSheet(ViewBottomSheet sheet);
    }

}
