package de.brilaro.cewe.applib.core.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Watches whether a host view is on screen (its place in the window, whatever its own visibility):
 * while the host is attached, it checks every
 * checkInterval milliseconds on the main thread and reports each change to
 * {@link #onVisibilityChanged(boolean)}. The host forwards its attach and detach calls.
 */
public class VisibilityChecker {
    private static final int DEFAULT_CHECK_INTERVAL_MS = 100;
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    protected final WeakReference<View> hostView;
    private final int mCheckInterval;
    private final Rect mRect = new Rect();
    private boolean mVisible;
    private boolean mAttached;
    private boolean mUpdateVisibility = true;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            View host = getHost();
            if (!mAttached || host == null || !mUpdateVisibility || !runVisibilityCheck()) {
                return;
            }
            // on the screen: in a shown parent and within the window; the host's own visibility is left
            // out (a start screen page hides itself while it builds its tiles at a restored scroll
            // position, and builds them once it is on the screen)
            boolean parentShown = !(host.getParent() instanceof View) || ((View) host.getParent()).isShown();
            setVisible(parentShown && host.getGlobalVisibleRect(mRect));
            sMain.postDelayed(this, mCheckInterval);
        }
    };

    public VisibilityChecker(View host) {
        this(DEFAULT_CHECK_INTERVAL_MS, host);
    }

    public VisibilityChecker(int checkInterval, View host) {
        mCheckInterval = checkInterval;
        hostView = new WeakReference<>(host);
    }

    public View getHost() {
        return hostView.get();
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** Whether the checks go on; a subclass stops them by returning false. */
    protected boolean runVisibilityCheck() {
        return true;
    }

    protected void onVisibilityChanged(boolean isVisible) {
    }

    private void setVisible(boolean visible) {
        if (visible != mVisible) {
            mVisible = visible;
            onVisibilityChanged(visible);
        }
    }

    public boolean isUpdateVisibility() {
        return mUpdateVisibility;
    }

    /** Turns the checks on or off. */
    public void setUpdateVisibility(boolean update) {
        mUpdateVisibility = update;
        restart();
    }

    /** Sets the visibility as given, as if a check had found it. */
    public void forceUpdateVisibility(boolean visible) {
        setVisible(visible);
    }

    private void restart() {
        sMain.removeCallbacks(mCheck);
        if (mAttached) {
            sMain.post(mCheck);
        }
    }

    public void onAttachedToWindow() {
        mAttached = true;
        restart();
    }

    public void onDetachedFromWindow() {
        mAttached = false;
        sMain.removeCallbacks(mCheck);
    }

    public void onStartTemporaryDetach() {
        onDetachedFromWindow();
    }

    public void onFinishTemporaryDetach() {
        onAttachedToWindow();
    }
}
