/*
 * Declares what a view group driven by an Adapter offers: access to its adapter and item count,
 * obtaining and sizing child views by position, adding, attaching, removing and looking up
 * children, relayout triggers, registration of children state handlers, and sizing of its view
 * recycler.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.modstate.ModularChildrenStateHandler;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.lang.RefInt;

import std.Optional;

public interface ModularViewGroup<gAdapter extends Adapter>
{


    /**
     * Globally changes the size of the view recycle bin in order to optimize memory usage vs time spent
     * reloading views.
     *
     * @param number the number of views to keep
     */
    void setNumberOfViewsToKeepInRecycler(int number);

    void onLayoutSizeChanged();

    void restoreState(View cldLayout);

    void notifyDatasetInvalidated();

    void addChildrenStateHandler(ModularChildrenStateHandler chsHandler);

    boolean removeChildrenStateHandler(ModularChildrenStateHandler chsHandler);

    /**
     * Unlike getFirstChild, this signals an absent child through Optional rather than a plain
     * View.
     */
    Optional<View> getFirstVisibleChild();

    View getViewByItemId(int virtualIndex);

    /**
     * Both of these lookups return a boxed Integer, so null is a possible result.
     */
    Integer getViewPositionByItemId(int virtualIndex);

    Integer getViewIdByItemPosition(int itemPosition);

    void removeAllChildren();

    @SuppressWarnings("unused")
    gAdapter getAdapter();

    View obtainView(int position, RefBoolean isScrap, boolean force, boolean mustBeFirstLayout);

    void obtainViewSize(int position, RefInt widthOut, RefInt heightOut);

    void removeChild(View v);

    void relayoutChildren();

    boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout);

    int getItemCount();

    void attachViewToParent(View node, int index, ViewGroup.LayoutParams params);

    boolean isLayoutRequested();

    void cleanupLayoutState(View view);

    ViewGroup getViewGroup();

    View getFirstChild();

    View getLastChild();
}
