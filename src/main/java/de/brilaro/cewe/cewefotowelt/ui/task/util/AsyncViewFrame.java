package de.brilaro.cewe.cewefotowelt.ui.task.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;

import java.util.concurrent.Callable;

/**
 * A frame which only inflates content asynchronously
 */
public class AsyncViewFrame extends FrameLayout {

    /**
     * Assigned on the init worker thread; only read it through getContent, whose await orders the
     * read after this write.
     */
    protected View mContent;

    protected SimpleCondition mLoaded = new SimpleCondition();

    public AsyncViewFrame(Context context, Callable<View> content) {
        super(context);
        UIController.asyncViewInit(() -> {
            try {
                mContent = content.call();
                final View view = mContent;
                main.run(() -> {
                    addView(view);
                });
                // Signalled right after posting addView, so getContent can return before the view
                // is attached. If content.call throws, the catch block signals instead so
                // getContent does not block.
                mLoaded.signal();
            } catch (Exception e) {
                Log.e(getClass(), "Error in init", e);
                e.printStackTrace();
                mLoaded.signal();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded.isSignaled();
    }

    public View getContent() throws InterruptedException {
        // Blocks until the content has been built; do not call this on the main thread while the
        // build is still pending.
        mLoaded.await();
        return mContent;
    }

}
