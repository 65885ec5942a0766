package de.brilaro.android.core.ui.mvw.widgets;

import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Provides methods that are common in all scroll list widgets.
 */
public interface MVW_BasicScrollList<CustomAdapter extends Adapter> {

    MCSHPressed getPressedHandler();

    MCSHClicked getClickedHandler();

    MCSHDoubleClicked getDoubleClickedHandler();

    MCSHLongPressed getLongPressedHandler();

    /**
     * Enabling click, double-click or long-press on children also enables pressing, because those
     * handlers build on the press handler.
     */
    void setChildrenClickable(boolean enabled);

    void setChildrenDoubleClickable(boolean enabled);

    void setChildrenLongPressable(boolean enabled);

    /**
     * Request the list to scroll to the item with the specified position.
     *
     * @param index
     */
    void forceScrollToItemByPosition(int index);

    /**
     * See {@link android.widget.AdapterView#getAdapter()}.
     *
     * @return The adapter associated with this object
     */
    CustomAdapter getAdapter();

    /**
     * Adds a new adapter to the list.
     *
     * @param adapter
     */
    void setAdapter(CustomAdapter adapter);

    /**
     * Returns this instance of scroll list widget.
     *
     * @return
     */
    View getThis();

    /**
     * Scrolls to the end of the list on the next layout pass.
     */
    void scrollToEndNextOnLayout();

    /**
     * When disabled, only move events are withheld; down, up and cancel still reach the view so
     * taps keep working.
     */
    void setScrollingEnabled(boolean scrollingEnabled);

    /**
     * Returns the modularviewGroup of this instance.
     *
     * @return
     */
    ModularViewGroup getModview();

    /**
     * Returns the last pressed view.
     *
     * @return
     */
    public View getLastPressedView();

    /**
     * Returns the current pressed view.
     *
     * @return
     */
    public View getPressedView();

    /**
     * Listeners receive every scroll callback, including ones where the position did not change.
     */
    public interface ScrollChangedListener {
        /**
         * Parameters follow View.onScrollChanged: new horizontal and vertical scroll origin first,
         * then the previous ones.
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
