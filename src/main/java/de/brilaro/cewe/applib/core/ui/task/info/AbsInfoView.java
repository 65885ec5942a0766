/*
 * Builds a white LinearLayout whose only child is the subclass's getUI() content inside a padded
 * ScrollView, created once in the constructor. Subclasses supply getUI() and may hold a module
 * that onDestroy() removes from its container. post() sends work to the main thread through a
 * Handler made on first use.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarCustomSC;
import de.brilaro.cewe.applib.core.utils.ViewThreads;

import std.services.ServiceContainer;

/**
 * That class is actually a bean which has a ui capability
 */
public abstract class AbsInfoView extends LinearLayout {
    protected ServiceContainer.DeclaredModule mModule;
    private boolean mNoPadding;
    Handler mMainHandler;
    protected ViewThreads mViewThreads = new ViewThreads( this );

    public AbsInfoView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        // createView(), and with it the abstract getUI(), runs from this constructor, so a
        // subclass's own fields and constructor body are not yet set when getUI() builds its
        // views.
        addView(createView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setNoPadding() {
        mNoPadding = true;
    }

    public void setCustomActionBarView(UIController.CWActionbarConfigurator ab){
        ab.setCustomView(ViewActionbarCustomSC.createWithoutLogos(UIController.getInstance(getContext())));
    }

    /**
     * Wraps the given view in a RelativeLayout that pins it to the right edge, at its own width
     * and the full height.
     */
    protected View createCustomActionBarView(View view) {
        RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.setMargins(0, 0, UIProperties.GetPadding(), UIProperties.GetPadding());
        rlParams.setMargins(1, -1, 0, 0);
        relativeLayout.addView(view, rlParams);
        return relativeLayout;
    }


    public View createView() {
        final ScrollView scrollView = new ScrollView(getContext());
        final View view = getUI();
        scrollView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final int padding = UIProperties.GetPadding();
        // With no padding, only the bottom edge keeps the standard padding; otherwise all four
        // sides get it.
        if (mNoPadding) {
            scrollView.setPadding(0, 0, 0, padding);
        } else {
            scrollView.setPadding(padding, padding, padding, padding);
        }
        // Not clipping to padding lets scrolled content draw into the padded margin instead of
        // being cut off at its inner edge.
        scrollView.setClipToPadding(false);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        return scrollView;
    }

    protected abstract View getUI();

    public void onDestroy() {
        // Clearing the field after removal makes repeated onDestroy() calls do nothing.
        if (mModule != null) {
            mModule.getContainer().remove(mModule);
            mModule = null;
        }
    }

    @Override
    public boolean post(Runnable action) {
        // Posting through a Handler on the main looper runs the action on the main thread without
        // waiting for the view to be attached to a window.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler.post(action);
    }
}
