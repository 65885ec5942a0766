/*
 * Shows the phone-case categories for one device model in a recycler list, with a price disclaimer
 * below it that opens the mobile-case price list. init inflates the layout asynchronously and
 * signals mLoaded. setDeviceMarketingName then resolves the model on a worker thread, using the
 * given name, the detected device, or the first catalog device as a fallback. It waits on mLoaded,
 * builds the adapter and sets it on the main thread. Changing the device launches a selection
 * activity whose result feeds back into setDeviceMarketingName. When the view detaches, the list
 * state, model and any pending selection launch go into a static bundle that the next instance
 * consumes and clears.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.applib_mobilecase.DeviceDetector;
import de.brilaro.applib_mobilecase.WCIFactory;
import de.brilaro.applib_mobilecase.device_selection.DeviceSelectionActivity;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;
import de.brilaro.device_db.Device;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.http_utils.SimpleHttp;
import de.brilaro.view_utils.ViewState;

import java.io.IOException;

import org.slf4j.LoggerFactory;

public class ViewMobileCaseProductList extends LoadingFrame implements AdapterCaseCategories.Listener, BackbuttonListener {
    /**
     * Signaled once mLayout, mList and mDisclaimer are set up, and reset on configuration change;
     * onMeasure and saveBundle check it before touching those fields.
     */
    SimpleCondition mLoaded = new SimpleCondition();
    View mLayout;
    RecyclerView mList;
    HtmlTextView mDisclaimer;
    ViewThreads mViewThreads = new ViewThreads(this);
    /**
     * Model name currently shown; passed to the selection screen as the current device and saved
     * under "marketingName".
     */
    String mDeviceMarketingName;

    // region: //////////////////////////////// fields

    private static class DeviceSelection {
        /**
         * Receives the selection activity's result Intent, which may be null; onDeviceSelection
         * checks for that.
         */
        public interface OnResult {
            void onResult(Intent intent);
        }

        /**
         * Starts DeviceSelectionActivity through ActivityLauncherFragment and forwards the result
         * data to onResult; the returned string is what linkResult later takes as its uuid.
         */
        public static String launch(Context context, String predetectedDevice, String currentlySelectedDevice, final OnResult onResult) throws InterruptedException {
            return ActivityLauncherFragment.launchIntent(context, DeviceSelectionActivity.makeStartIntent(context, predetectedDevice, currentlySelectedDevice),
                    (requestCode, data) -> {
                        onResult.onResult(data);
                        return null;
                    });
        }

        /**
         * Re-registers onResult for a launch started earlier, so a result that arrives after the
         * view was recreated still reaches the new instance.
         */
        public static void linkResult(Context context, String uuid, final OnResult onResult) {
            ActivityLauncherFragment.setListenerOf(context, uuid, (requestCode, data) -> {
                onResult.onResult(data);
                return null;
            });
        }
    }

    /**
     * Static and shared by all instances: written by saveState and read by the constructor under
     * the class lock, holding the list state plus "marketingName" and "selectionFragment".
     */
    static Bundle mLastState;
    /**
     * Set to the launch's returned string while a device selection is open, and back to null once
     * a result arrives.
     */
    String mSelectionFragment;

    // endregion

    // region: //////////////////////////////// constructor
    public ViewMobileCaseProductList(Context ctx) {
        // Without a name, a saved state or device detection decides the model.
        this(ctx, (String) null);
    }

    public ViewMobileCaseProductList(Context ctx, String marketingName) {
        super(ctx);

        Bundle lastState = null;

        // A saved state wins over the argument: if it holds "X", a call with "Y" still shows "X";
        // reading and clearing under the class lock lets only one new instance consume it.
        synchronized (ViewMobileCaseProductList.class) {
            if (mLastState != null) {
                marketingName = mLastState.getString("marketingName");
                lastState = mLastState;
                clearState();
            }
        }
        mDeviceMarketingName = marketingName;
        init(marketingName, lastState);
    }

    protected void init(String marketingName, Bundle lastState) {
        // Layout work runs through asyncViewInitAtRuntime; only the disclaimer text is pushed onto
        // the main thread with main.runNow.
        UIController.asyncViewInitAtRuntime(mViewThreads.threadGroup, this, () -> {
            try {

                // Inflated without attaching; the layout is only shown by switchToView once an
                // adapter is in place.
                mLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_mobilecase_product_list, this, false);
                mList = (RecyclerView) mLayout.findViewById(R.id.list);

                mDisclaimer = (HtmlTextView) mLayout.findViewById(R.id.disclaimer);
                mDisclaimer.setOnClickListener(x -> onClickedDisclaimer());

                mList.setHasFixedSize(true);

                final String disclaimerText = PriceDisclaimer.getPriceDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL, true);
                main.runNow(() -> mDisclaimer.setText(disclaimerText));

                // Must come before setDeviceMarketingName, whose worker waits on mLoaded before
                // using mList.
                mLoaded.signal();

                setDeviceMarketingName(marketingName, lastState);

            } catch (InterruptedException e) {
                /* intentionally empty */
            }
        });
    }

    // endregion

    protected static Pair<String, Boolean> getInitialModel(Context context) throws InterruptedException, IOException, SimpleHttp.UnexpectedResponse, org.json.JSONException {
        // Tablets skip detection and take the first name of the full device list, flagged as not
        // detected.
        if (UIProperties.IsScreenTablet()) {
            return new Pair<>(WCIFactory.createWCI(context).getDeviceNames(null)[0], false);
        }
        // retrieve detected device name
        String detectedDevice = null;
        boolean hasSuccessfullyDetectedDevice = true;
        // If detection returns null, getDeviceNames(null) gives the full list and the flag becomes
        // false.
        Device device = DeviceDetector.getInstance(context).detectDevice();
        if (device != null) {
            detectedDevice = device.getMarketingName();
        } else {
            hasSuccessfullyDetectedDevice = false;
        }
        // determine model
        String[] deviceModels = WCIFactory.createWCI(context).getDeviceNames(detectedDevice);
        // Falls back when no models match or the first has no case categories; then the flag is
        // false even if detection succeeded.
        if (deviceModels.length == 0 || CaseStateCategory.getDeviceCategories(context, deviceModels[0]).size() == 0) {
            // fallback
            return new Pair<>(WCIFactory.createWCI(context).getDeviceNames(null)[0], false);
        }
        // The second value is true only when a device was detected and its first model has
        // categories.
        Pair<String, Boolean> pair = new Pair<>(deviceModels[0], hasSuccessfullyDetectedDevice);

        Log.d(ViewMobileCaseProductList.class, pair.toString());
        return pair;
    }

    // region: //////////////////////////////// methods
    public void setDeviceMarketingName(String marketingName) {
        // Public entry with no saved list state to restore.
        setDeviceMarketingName(marketingName, null);
    }

    /**
     * The loading view appears at once. getInitialModel runs even when a name is given, so a
     * failure there also leads to the error view.
     */
    protected synchronized void setDeviceMarketingName(String marketingName, Bundle lastState) {
        switchToLoadingView();

        mViewThreads.switchThread(() -> {
            String deviceModel = null;
            try {
                Pair<String, Boolean> defaultDevice = getInitialModel(getContext());

                boolean preSelectedMarketingName;
                // A null name takes the default model and its detection flag; an explicit name
                // always counts as preselected.
                if (marketingName == null) {
                    deviceModel = defaultDevice.first;
                    preSelectedMarketingName = defaultDevice.second;
                } else {
                    deviceModel = marketingName;
                    preSelectedMarketingName = true;
                }
                // Stored before the adapter is built, so saveBundle and onClickedChangeDevice see
                // the new model even if a later step fails.
                mDeviceMarketingName = deviceModel;

                final AdapterCaseCategories adapter = new AdapterCaseCategories(getContext(), deviceModel, preSelectedMarketingName, this);

                // Blocks until init has signaled, since mList and mLayout are used next.
                mLoaded.await();

                mViewThreads.main(() -> {
                    mList.setAdapter(adapter);

                    switchToView(mLayout, null);

                    // restore the list state and a pending device selection after the adapter is set
                    main.runDelayed(100, () -> {

                        // Runs 100 ms after the adapter is set; linkResult reattaches a selection
                        // that was open when the state was saved, routing its result to this
                        // instance.
                        if (lastState != null) {
                            ViewState.restore(mList, lastState);
                            String selectionFragment = lastState.getString("selectionFragment");
                            if (selectionFragment != null) {
                                DeviceSelection.linkResult(getContext(), selectionFragment, ViewMobileCaseProductList.this::onDeviceSelection);
                            }
                        }
                    });
                });

            } catch (Throwable e) {
                // Interrupted loads end silently. Other errors show the error view with the model
                // resolved so far, which is null if getInitialModel failed.
                if (Interrupt.traceContainsInterrupt(e)) {
                    /* intentionally empty */
                } else {
                    onError(deviceModel, e);
                }
            }
        });
    }


    // endregion


    // region: //////////////////////////////// android View
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // heights are unknown during the constructor, so the list padding is applied during the measure pass
        if (mLoaded.isSignaled()) {
            // Bottom padding follows the disclaimer's measured height and is reapplied on every
            // measure pass once loaded.
            mList.setPadding(mList.getPaddingLeft(), mList.getPaddingTop(), mList.getPaddingRight(), mDisclaimer.getMeasuredHeight());
        }

    }
    // endregion

    // region: //////////////////////////////// listener
    @Override
    public void onClickedCategory(CaseStateCategory caseCategory) {
        // nothing to do in this view, it is handled via the info method
    }

    @Override
    public void onClickedInfo(CaseStateCategory caseCategory) {
        // show the info

        ViewProductInfo_CaseCategory info = new ViewProductInfo_CaseCategory(getContext());
        info.setCaseCategory(caseCategory);
        info.showAsDialog();
    }

    @Override
    public boolean onClickBackButton() {
        // False: this view does not consume the back press.
        return false;
    }

    protected void onClickedDisclaimer() {
        // Opens the price list going forward, using the standard side-menu categories and starting
        // at the first mobile-case article category.
        ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), "",
                UIController.getInstance(getContext()).getPriceListCategoriesForStandardSideMenu(),
                PriceListCategories.MOBILECASE.getArticleCategories()[0], null);
    }

    @Override
    public void onClickedChangeDevice() {
        // Runs under a waiting dialog because getInitialModel may detect the device and do HTTP
        // requests; exceptions that escape handleErrors are only logged.
        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            try {
                UtilDSError.handleErrors(getContext(), false, () -> {
                    String predetectedDevice = getInitialModel(getContext()).first;

                    // Keeps the returned launch id so saveBundle can persist it if the view goes
                    // away while the selection is open.
                    mSelectionFragment = DeviceSelection.launch(UtilsAndroid.contextToActivity(getContext()), predetectedDevice, mDeviceMarketingName, ViewMobileCaseProductList.this::onDeviceSelection);


                });
            } catch (Exception e) {
                LoggerFactory.getLogger(ViewMobileCaseProductList.class).error("Got interrupted:\n" + e);
            }
        });
    }

    protected void onDeviceSelection(Intent activityResult) {
        // Cleared for any result; a null result leaves the current model unchanged.
        mSelectionFragment = null;
        if (activityResult != null) {
            // The reload is posted to the main thread rather than run inside the result callback.
            main.runLater(
                    () -> setDeviceMarketingName(DeviceSelectionActivity.getDeviceFromActivityResult(activityResult))
            );

        }
    }

    protected void onError(String marketingName, Throwable t) {
        Log.e(getClass(), t);
        // Tapping the error view retries with the model that failed, or with detection again when
        // that model is null.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mobilecase_product_list_no_internet, this, false);

        v.setOnClickListener(
                v1 -> setDeviceMarketingName(marketingName));

        switchToView(v, null);
    }

    // endregion

    Bundle saveBundle() {
        // Returns null until loading has finished, because mList may not exist yet.
        if (!mLoaded.isSignaled()) {
            return null;
        }
        Bundle b = new Bundle();
        // The two strings are added to the list state bundle from ViewState.save.
        b = ViewState.save(mList);
        b.putString("marketingName", mDeviceMarketingName);
        b.putString("selectionFragment", mSelectionFragment);
        return b;
    }

    void saveState() {
        // Shares the class lock with the constructor; when not loaded it clears any older static
        // state, so a stale bundle is not restored.
        synchronized (ViewMobileCaseProductList.class) {
            if (mLoaded.isSignaled()) {
                mLastState = saveBundle();
            } else {
                clearState();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // State is captured before mLoaded is reset, then init rebuilds the layout for the new
        // configuration and restores from it.
        Bundle b = saveBundle();
        super.onConfigurationChanged(newConfig);
        switchToLoadingView();
        // onMeasure and saveBundle now skip the old fields until the new init signals.
        mLoaded.reset();
        init(mDeviceMarketingName, b);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hands the state to the next instance through the static bundle.
        saveState();
    }

    /**
     * Drops the saved state, so the next instance starts from its argument or from detection.
     */
    public static void clearState() {
        mLastState = null;
    }
}
