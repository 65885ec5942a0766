/*
 * A ScrollView that reports every scroll-position change to at most one listener, after the base
 * class has handled it. Calling setScrollListener replaces any earlier listener, and passing null
 * stops the reports.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public class ObservableScrollView extends ScrollView {
    private ScrollViewListener listener;

    public ObservableScrollView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The check runs on each change, so scrolling before a listener is set, or after it is
        // cleared, does nothing extra.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }


    public void setScrollListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
