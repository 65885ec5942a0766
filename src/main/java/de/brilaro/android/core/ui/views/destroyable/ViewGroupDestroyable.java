/*
 * Base view group whose teardown covers its children and tracked objects. destroy() passes each
 * direct child to Objects.destroy, then destroys the shared context that holds everything
 * registered through track(). isDestroyed() reports that context's state.
 */
package de.brilaro.android.core.ui.views.destroyable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.core.lang.Destroyable;
import de.brilaro.core.lang.DestroyableContextImplementation;
import de.brilaro.core.lang.Objects;

public abstract class ViewGroupDestroyable extends ViewGroup implements Destroyable {
    private DestroyableContextImplementation mContext = new DestroyableContextImplementation();

    public ViewGroupDestroyable(Context context) {
        super(context);
    }

    public ViewGroupDestroyable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroupDestroyable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() throws Exception {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            Objects.destroy(v);
        }
        // Children go first. If destroying a child throws, the loop stops and the context is not
        // destroyed.
        mContext.destroy();
    }

    public void track(Destroyable destroyable) {
        mContext.track(destroyable);
    }

    public boolean isDestroyed() {
        return mContext.isDestroyed();
    }

    public void finalize() throws Throwable {
        super.finalize();
    }
}
