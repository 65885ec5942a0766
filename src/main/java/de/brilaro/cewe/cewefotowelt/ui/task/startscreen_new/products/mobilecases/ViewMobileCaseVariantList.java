/*
 * Shows the variants of one case category in a list above a price disclaimer, with actionbar up
 * and back both returning to the previous selection. init inflates asynchronously and signals
 * mLoaded. setCaseData bumps a generation counter and shows the loading view. A worker then waits
 * for mLoaded, builds an AdapterCaseVariants and sets it on the main thread. Adapter errors count
 * only for the latest generation, and mErrorLock allows one error dialog at a time, whose retry
 * reloads the same data.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;
import de.brilaro.core.concurrent.TriggerCondition;

import org.slf4j.LoggerFactory;

import std.concurrent.FlatLock;

/**
 * Lists the variants of a mobile case category.
 */
public class ViewMobileCaseVariantList extends LoadingFrame implements BackbuttonListener {

    // region: //////////////////////////////// fields

    RecyclerView mList;

    TextView mDisclaimer;

    View mLayout;

    CaseStateCategory mCaseData;

    /**
     * Signaled once the layout fields exist, and reset on configuration change.
     */
    TriggerCondition mLoaded = new TriggerCondition();

    ViewThreads mViewThreads = new ViewThreads(this);

    /**
     * Raised on each setCaseData and captured by that call's adapter: after two calls the counter
     * is 2, so errors from the first adapter are dropped.
     */
    int mGeneration;

    ViewContext mViewContext;

    /**
     * Held while an error dialog is open and released by either dialog action.
     */
    FlatLock mErrorLock = new FlatLock();

    // endregion

    // region: //////////////////////////////// constructor
    public ViewMobileCaseVariantList(ViewContext ctx) {
        super(ctx.getContext());
        mViewContext = ctx;
        init();
    }

    protected void init() {
        Context ctx = getContext();
        // The actionbar up action takes the same path as the back button.
        mViewContext.getActionbarConfigurator().setHierarchyUpAction(item -> onClickBackButton());
        UIController.asyncViewInitAtRuntime(mViewThreads.threadGroup, this, () -> {
            try {
                mLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_mobilecase_variant_list, this, false);
                mList = (RecyclerView) mLayout.findViewById(R.id.list);
                mDisclaimer = (TextView) mLayout.findViewById(R.id.disclaimer);

                final String disclaimerText = PriceDisclaimer.getPriceDisclaimer(ctx, PriceDisclaimer.DisclaimerType.NORMAL, true);
                main.runNow(() -> mDisclaimer.setText(disclaimerText));

                mLoaded.signal();
            } catch (InterruptedException e) {
            }
        });
    }

    // endregion

    // region: //////////////////////////////// interface
    public synchronized void setCaseData(CaseStateCategory data) {
        mCaseData = data;
        // Captured before the worker starts, so the adapter compares against the value current at
        // this call.
        final int generation = ++mGeneration;

        switchToLoadingView();

        final String title = getContext().getString(R.string.mc_product_variant);
        // A missing actionbar only logs the error; loading still goes on.
        try {
            UtilActionbar.configureWithTitle(mViewContext, true, title, null, this::onClickBackButton);
        } catch (NullPointerException e) {
            LoggerFactory.getLogger(getClass()).error("Could not configure actionbar!", e);
        }

        mViewThreads.switchThreadIgnoreInterrupt(() -> {
            mLoaded.await();
            final AdapterCaseVariants adapter = new AdapterCaseVariants(getContext(), data) {
                @Override
                protected void onError(Throwable t) {
                    // only report errors of the most recent adapter
                    if (generation == ViewMobileCaseVariantList.this.mGeneration) {
                        ViewMobileCaseVariantList.this.onError(t);
                    }
                }
            };
            mViewThreads.main(() -> mList.setAdapter(adapter));

            switchToView(mLayout, null);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // heights are unknown during the constructor, so the list padding is applied during the measure pass
        if (mLoaded.isSignaled()) {
            mList.setPadding(mList.getPaddingLeft(), mList.getPaddingTop(), mList.getPaddingRight(), mDisclaimer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onClickBackButton() {
        // Builds a selection state from the current category and returns to the previous choice;
        // true means the back press is consumed.
        SelectionStateDeinDesignCases data = new SelectionStateDeinDesignCases(mCaseData);
        UtilSelectionState.switchToPrevChoice(mViewContext, data);
        return true;
    }

    // endregion

    // region: //////////////////////////////// android view

    protected synchronized void onError(Throwable t) {
        // When a dialog is already open, tryLock fails and further errors are dropped until the
        // user picks an action.
        if (!mErrorLock.tryLock()) {
            return;
        }
        // Retry reloads the same mCaseData under a new generation; the other action goes back.
        Dlg.fixShowError(getContext(), true, t, () -> {
            // retry
            setCaseData(mCaseData);
            mErrorLock.unlock();
        }, () -> {
            this.onClickBackButton();
            mErrorLock.unlock();
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reset first so onMeasure skips old references; setCaseData then gives the new layout an
        // adapter.
        mLoaded.reset();
        switchToLoadingView();
        init();
        setCaseData(mCaseData);
    }

    // endregion
}
