/*
 * Holds the callback type that FixedScrollView uses to report scroll changes.
 */
package de.brilaro.android.views.scrollviews;

public interface ScrollViewListenerItf {
    interface ScrollChangedListener {
        void onScrollChanged(int x,int y,int oldX,int oldY);
    }
}
