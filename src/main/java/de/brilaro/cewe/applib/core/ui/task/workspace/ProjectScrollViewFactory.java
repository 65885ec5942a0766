/*
 * Declares the contract for the project list used in the workspace. AbsProjectScrollView lists the
 * scrolling, layout, padding, selection and touch-handler members callers rely on, and create
 * supplies an instance; ProjectScrollView is one implementation. Members marked @Override
 * redeclare members of MVW_BasicScrollList. Others share signatures with android View methods such
 * as scrollTo, layout, measure and getMeasuredWidth, so a View subclass that implements this
 * interface satisfies them through inheritance.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.ExtendedOnGestureListener;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;

public interface ProjectScrollViewFactory {
    /**
     * Exposes both generic scroll-list behaviour and the multi-selection members that
     * ProjectScrollView's selection flow uses.
     */
    interface AbsProjectScrollView extends MVW_BasicScrollList{
        void scrollTo(int x, int y);

        void clearScrollChangedListeners();

        void registerGestureListener(ExtendedOnGestureListener onGestureListener);

        void setInterceptForwardTouchEvents(boolean interceptForwardTouchEvents);

        void layout(int l, int t, int r, int b);

        /**
         * Returns the handler that holds the selected items; ProjectScrollView checks it for null
         * before use.
         */
        MCSHMultiSelected getMultiSelectedHandler();

        void setGravity(int gravity);

        void scrollBy(int x, int y);

        void setPaddingLayout(int paddingLayoutLeft, int paddingLayoutTop, int paddingLayoutRight, int paddingLayoutBottom);

        int getPaddingLayoutRight();

        int getPaddingLayoutBottom();

        int getPaddingLayoutLeft();

        int getPaddingLayoutTop();

        View getSelectedView();

        void setPaddingBetweenChildren(int paddingBetweenChildren);

        @Override
        void setAdapter(Adapter newAdapter);

        @Override
        Adapter getAdapter();

        /**
         * In ProjectScrollView this also ends the action mode and returns the adapter to its
         * normal mode, not just the selected states.
         */
        void clearSelection();

        int getPaddingBetweenChildren();

        /**
         * Paired with isChildrenMultiSelectableEnabled, which ProjectScrollView checks to decide
         * whether taps open details or change the selection.
         */
        void setChildrenMultiSelectable(boolean b);

        void removeScrollChangedListener(MVW_BasicScrollList.ScrollChangedListener listener);
        
        void forceScrollTo(int x, int y);

        @Override
        void forceScrollToItemByPosition(int position);
        
        void setScrollBarStyle(int style);

        Integer getSelectedItemPosition();

        boolean isInterceptForwardTouchEvents();

        Integer getPressedItemPosition();

        MCSHSelected getSelectedHandler();

        @Override
        MCSHClicked getClickedHandler();

        @Override
        MCSHDoubleClicked getDoubleClickedHandler();

        @Override
        MCSHLongPressed getLongPressedHandler();

        @Override
        MCSHPressed getPressedHandler();

        @Override
        View getLastPressedView();

        @Override
        View getPressedView();

        @Override
        ModularViewGroup getModview();

        @Override
        View getThis();

        Drawable getFixedBackground();

        void unRegisterOnDragStartListener(DnDOnDragStartListener listener);

        void setFixedBackground(Drawable fixedBackground);

        void scrollToEndSmoothly();

        @Override
        void scrollToEndNextOnLayout();
        
        void forceScrollToStart();
        
        void addOnScrollChangedListener(MVW_BasicScrollList.ScrollChangedListener listener);
        
        void registerOnDragStartListener(DnDOnDragStartListener onDragStartListener);

        boolean isChildrenMultiSelectableEnabled();

        int getMeasuredWidth();

        void scrollToItemByPosition(int position, boolean animated);

        int getMeasuredHeight();

        void setOnNewAdapterListener(MVBasic.OnNewAdapterListener onNewAdapterListener);

        void measure(int widthMeasureSpec, int heightMeasureSpec);

        int getGravity();

        void setChildrenSelectable(boolean selectable);

        void setChildrenPressable(boolean childrenPressable);

        @Override
        void setChildrenClickable(boolean childrenClickable);

        @Override
        void setChildrenDoubleClickable(boolean childrenDoubleClickable);

        @Override
        void setChildrenLongPressable(boolean childrenLongPressable);

        @Override
        void setScrollingEnabled(boolean scrollingEnabled);
	}

    /**
     * Supplies the list view through this interface, so callers do not depend on the concrete
     * class.
     */
    AbsProjectScrollView create();

}
