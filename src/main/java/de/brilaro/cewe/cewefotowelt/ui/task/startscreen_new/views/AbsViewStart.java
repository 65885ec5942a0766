/*
 * Base FrameLayout for the start screen views that stores the ViewContext and takes its Android
 * context from it. Each configuration change calls the abstract setup to rebuild the content, and
 * post is routed through main.run.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.res.Configuration;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

public abstract class AbsViewStart extends FrameLayout implements BackbuttonListener {
    
    private ViewContext mViewContext;
    
    public AbsViewStart(ViewContext aContext) {
        super(aContext.getContext());
        mViewContext = aContext;
    }
    
    public ViewContext getViewContext() {
        return mViewContext;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // rebuild the content for the new configuration
        setup();
    }
    
    @Override
    public boolean post(Runnable action) {
        main.run(action);
        // Reports success no matter what main.run does with the action.
        return true;
    }
    
    @Override
    public boolean onClickBackButton() {
        // Default of false means the view handled nothing, so the top bar selects the previous
        // view.
        return false;
    }
    
    /**
     * Must build the view's content from scratch.
     */
    public abstract void setup();
}
