package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.geo.Locatiety;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.Locale;

import std.Lang;
import std.None;
import std.Optional;
import std.Procedure;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Entry point for the store finder flows. One instance is meant for a single flow, because it
 * keeps at most one open dialog in mOpenDialog and closeDialog only ever dismisses that one.
 */
public final class LocationFinderFactory {

    public interface LocationDialogCallback {
        /**
         * After closing a finder this will called
         * @param store
         * @param canceled true if a back was performed and/or nothing was selected, otherwise false, if dialog was closed by next-button or by clicking on item
         */
        void onClosed(Optional<StoreLocation> store, boolean canceled);
    }

    public enum FinderOptions {
        /** shows a customized picker*/
        CUSTOM_PICKER,
        /** hides the list view*/
        HIDE_LISTVIEW,
        SHOW_CLIENT_POSITION,
        /** shows the listview as overlay*/
        SHOW_LISTVIEW_AS_OVERLAY;
    }

    private boolean mRestrictToPartnerCountry;

    private LocationFinderFactory(){

    }

    /**
     * Gets a new instance for a single print shop finding flow
     * @return
     */
    public static LocationFinderFactory getInstance(){
        return new LocationFinderFactory();
    }

    /**
     * Picks the map finder when the system reports a maps or play services shared library,
     * otherwise the plain list finder. Both get the locale (the geocoder's country filter).
     */
    private LocationFinder create(final Context context, Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView, boolean restrictToPartnerCountry, Runnable onNoStoresFound){
        if (isGoogleMapsSupported(context)) {
            BuilderLocationFinderGoogleMap b = new BuilderLocationFinderGoogleMap(context);
            b.setLocale(locale);
            b.setTextResForSelection(textResForSelection);
            b.setExtraBottomView(extraBottomView);
            b.setRestrictToPartnerCountry(restrictToPartnerCountry);
            b.setOnNoStoresFoundCallback(onNoStoresFound);
            return b.create();
        } else {
            BuilderLocationFinderSimpleList b = new BuilderLocationFinderSimpleList(context);
            b.setLocale(locale);
            b.setTextResForSelection(textResForSelection);
            b.setExtraBottomView(extraBottomView);
            b.setOnNoStoresFoundCallback(onNoStoresFound);
            b.setRestrictToPartnerCountry(restrictToPartnerCountry);
            return b.create();
        }
    }

    /**
     * The dialog currently shown by this instance, or null. closeDialog resets it to null, so
     * calling it twice or before anything is shown does nothing.
     */
    Dialog mOpenDialog;

    /**
     * Shows fullscreen picker/viewer.
     * @param context An activity context
     * @param onFinderAvailableCallback called right after the LocationFinder is created and dialog was shown
     */
    public void showDialogSelectStore(Context context, boolean restrictToPartnerCountry, final Procedure<LocationFinder> onFinderAvailableCallback, LocationDialogCallback dialogCallback) {
        showDialog(context, restrictToPartnerCountry, R.string.locfinder_select_shop, R.string.cart_btn_choose_store, onFinderAvailableCallback, dialogCallback);
    }

    /**
     * Shows fullscreen location picker/viewer.
     * @param context An activity context
     * @param onFinderAvailableCallback called right after the LocationFinder is created and dialog was shown
     */
    public void showDialog(Context context, boolean restrictToPartnerCountry, int textResForSelection, int textResForTitle, final Procedure<LocationFinder> onFinderAvailableCallback, LocationDialogCallback dialogCallback) {
        this.showDialog(context, restrictToPartnerCountry, onFinderAvailableCallback, dialogCallback, textResForSelection, textResForTitle, createDefaultExtraBottomView(context, textResForSelection, dialogCallback), false);
    }

    /**
     * Shows fullscreen location picker/viewer.
     * @param context An activity context
     * @param onFinderAvailableCallback called right after the LocationFinder is created and dialog was shown
     * @param dialogCallback callback for selection and dialog closed
     */
    public void showDialog(Context context, boolean restrictToPartnerCountry, int textResForSelection, int textResForTitle, final Procedure<LocationFinder> onFinderAvailableCallback, LocationDialogCallback dialogCallback, boolean showApplyInActionBar) {
        this.showDialog(context, restrictToPartnerCountry, onFinderAvailableCallback, dialogCallback, textResForSelection, textResForTitle, createDefaultExtraBottomView(context, textResForSelection, dialogCallback), showApplyInActionBar);
    }

    /**
     * Shows fullscreen location picker/viewer with a custom view.
     * @param context An activity context
     * @param onFinderAvailableCallback  called right after the LocationFinder is created and dialog was shown
     * @param dialogCallback callback for selection and dialog closed
     * @param extraBottomView custom view with extra callbacks
     * @param textResForTitle
     * @param textResForSelection
     */
    public void showDialog(Context context, boolean restrictToPartnerCountry, final Procedure<LocationFinder> onFinderAvailableCallback, LocationDialogCallback dialogCallback, int textResForSelection, int textResForTitle, AbsExtraBottomView extraBottomView) {
        showDialog(context, restrictToPartnerCountry, onFinderAvailableCallback, dialogCallback, textResForSelection, textResForTitle, extraBottomView, false);
    }

    /**
     * Default bottom view with no extra store view. Its button closes the dialog first and then
     * reports the store as not canceled, with Optional.none() when the store is null.
     */
    private AbsExtraBottomView createDefaultExtraBottomView(final Context context, final int textResForSelection, final LocationDialogCallback dialogCallback) {
        return new AbsExtraBottomView(context) {

            @Override
            protected View getExtraStoreView(StoreLocation storeLocation, XTCIService xtciService) throws InterruptedException {
                return null;
            }

            @Override
            protected boolean hasExtraView() {
                return false;
            }

            @Override
            public ExtraViewButtonClickListener getButtonClickListener() {
                return (b, store) -> {
                    LocationFinderFactory.this.closeDialog(context);
                    if (dialogCallback != null) {
                        dialogCallback.onClosed(store == null ? Optional.none() : Optional.some(store), false);
                    }
                };
            }

            @Override
            public String getButtonText() {
                return getContext().getString(textResForSelection);
            }

            @Override
            public boolean showCloseButton() {
                return getContext().getResources().getBoolean(R.bool.filial_finder_show_close_button);
            }
        };
    }

    /**
     * Shows fullscreen location picker/viewer with a custom view.
     * @param context
     * @param onFinderAvailableCallback called right after the LocationFinder is created and dialog was shown
     * @param dialogCallback callback for selection and dialog closed
     * @param extraBottomView custom view with extra callbacks
     * @param textResForTitle
     * @param textResForSelection
     * @param showApplyInActionBar
     */
    public void showDialog(Context context, boolean restrictToPartnerCountry, final Procedure<LocationFinder> onFinderAvailableCallback, LocationDialogCallback dialogCallback, int textResForSelection, int textResForTitle, AbsExtraBottomView extraBottomView, boolean showApplyInActionBar) {
        // Everything runs only after the permission flow finishes. That happens on grant, on
        // denial and after the location settings prompt, so the finder opens in every case, even
        // without location access.
        requestGPSPermission(context, () -> {
            LocationFinder finder = createLocationFinder(context, textResForSelection, extraBottomView, restrictToPartnerCountry, dialogCallback);
            final FullscreenDialogBuilder fullscreenDialogBuilder = FullscreenDialogBuilder.buildAlwaysFullscreenDialog(context, context.getString(textResForTitle), finder.getView(), 0, null);
            fullscreenDialogBuilder.setNoPaddings();
            fullscreenDialogBuilder.setFullScreenModeToWrapContent(false);
            fullscreenDialogBuilder.setCancelable(true);
            fullscreenDialogBuilder.setAutoDismiss(false);
            // The apply button is added only when there is a callback to report to. It closes
            // the dialog itself, because auto dismiss is off.
            if (showApplyInActionBar && dialogCallback != null) {
                fullscreenDialogBuilder.setTextOk(R.string.button_apply);
                fullscreenDialogBuilder.setNextButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        closeDialog(context);
                        dialogCallback.onClosed(finder.getSelectedStore(), false);
                    }
                });
            }
            // Back first closes an open extra view, then an open keyboard. Only when neither was
            // open does it close the dialog and report canceled with the current selection.
            fullscreenDialogBuilder.setBackButtonListener(dialog -> {
                if (!finder.closeExtraView()) {
                    if (!UtilsAndroid.closeKeyboard(context, finder.getView().getWindowToken())) {
                        closeDialog(context);
                        if (dialogCallback != null) {
                            dialogCallback.onClosed(finder.getSelectedStore(), true);
                        }
                    }
                }
            });
            // The finder is destroyed on every dismiss, whether from back, a store choice or no
            // stores found, so a finder shown here must not be reused afterwards.
            fullscreenDialogBuilder.setOnDismissListener(new Dialog.ListenerOnDismiss() {
                @Override
                public void onDismiss(Dialog dlg, boolean canceled) {
                    finder.destroy();
                }
            });
            // show is called on the result of create().show() as well, so the dialog is shown
            // twice. The callback runs only after mOpenDialog is set, so closeDialog from inside
            // it works.
            mOpenDialog = fullscreenDialogBuilder.create().show();
            mOpenDialog.show();
            onFinderAvailableCallback.apply(finder);
        });
    }

    /**
     * Asks for fine location, and if granted but location services are off, offers the system
     * location settings. onDone runs exactly once on every path: after that dialog is dismissed,
     * directly, or after a failure.
     */
    private void requestGPSPermission(Context context, Runnable onDone){
        ServicePermissions<?> permissions = UIController.getInstance(context).getServicePermissions();
        CWMXTCIService module = UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class);
        module.getConfigurationAbstraction();

        permissions.request(ServicePermissions.Feature.AccessFineLocation, new ServicePermissions.ShowRationaleForFeature() {
            @Override
            public boolean show(ServicePermissions.Feature feature, Task.SettableTask<None> shownFeatureTask) {
                Dlg.buildMessage(permissions.getActivity())
                        .setMessage(R.string.locfinder_info_location_permission)
                        .addButton(R.string.button_okay, d -> d.dismiss())
                        .setOnDismissListener((d, c) -> shownFeatureTask.set(Result.none()))
                        .create()
                        .show();

                // Returns true only for the fine location feature. The rationale dialog is built
                // and shown before this check, for whatever feature is passed in.
                return feature.getPermissionId().equals(ServicePermissions.Feature.AccessFineLocation.getPermissionId());
            }
        }, false).whenDone(Exec.inMain(), (result) ->{

            if (result.isOk()){

                if (!(Locatiety.isLocationServiceAvailable(permissions.getActivity()))){
                    Dlg.buildMessage(permissions.getActivity())
                            .setTitle(R.string.dlg_loc_title)
                            .setMessage(R.string.dlg_loc_msg)
                            .addButton(R.string.dlg_loc_btn_gotomap, d -> d.dismiss())
                            .addButton(R.string.dlg_loc_btn_opensettings, d -> {
                                Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                ((AbsActivityCewe)permissions.getActivity()).startActivity(locationSettings);
                            })
                            .setOnDismissListener((d, c) -> onDone.run())
                            .create()
                            .show();
                }
                else
                    onDone.run();

            } else {
                // A failed or denied request is only logged. The finder still opens without
                // location.
                Lang.println("cannot do locationservice {}", result.getErr());
                onDone.run();
            }

            return Result.none();
        });
    }

    /**
     * Creates a LocationFinder for embedding in own views without dialog
     * @param context
     * @param textResForSelection
     * @param dialogCallback
     * @param onFinderAvailableCallback
     */
    public void checkGPSPermissionAndCreateLocationFinder(final Context context, final int textResForSelection, final AbsExtraBottomView extraBottomView, final boolean restrictToPartnerCountry, final LocationDialogCallback dialogCallback, final Procedure<LocationFinder> onFinderAvailableCallback) {
        requestGPSPermission(context, new Runnable() {
            @Override
            public void run() {
                LocationFinder finder = createLocationFinder(context, textResForSelection, extraBottomView, restrictToPartnerCountry, dialogCallback);
                onFinderAvailableCallback.apply(finder);

            }
        });
    }

    /**
     * Creates a LocationFinder for embedding in own views without dialog without checking permissions for gps.
     * Permissions should already be requested
     * @param context
     * @param textResForSelection
     * @param dialogCallback
     */
    public LocationFinder createLocationFinder(final Context context, final int textResForSelection, final AbsExtraBottomView extraBottomView, final boolean restrictToPartnerCountry, final LocationDialogCallback dialogCallback) {

        CWMConfiguration configurationManager = UIController.getInstance(context).getCEWE().getModule(CWMConfiguration.class);
        CWConfigAbstraction config = configurationManager.getConfiguration();

        XTCIClientData clientData = new CWCXTCIService(config).getXTCIClientData();

        // Runs when no stores were found. It closes any dialog this instance opened and reports
        // canceled with no store.
        LocationFinder finder = create(context, clientData.getLocale(), textResForSelection, extraBottomView, restrictToPartnerCountry, () -> {
            closeDialog(context);
            if (dialogCallback != null) {
                dialogCallback.onClosed(Optional.none(), true);
            }
        });
        // The store reported to the callback is read from finder.getSelectedStore(), not from the
        // lambda argument.
        finder.setOnStoreChosenCallback(store -> {
            closeDialog(context);
            if (dialogCallback != null) {
                dialogCallback.onClosed(finder.getSelectedStore(), false);
            }
        });
        return finder;
    }

    public void closeDialog(Context context) {
        if (mOpenDialog != null) {
            UtilsAndroid.closeKeyboard(context, UtilsAndroid.contextToActivity(context).getWindow().getDecorView().getWindowToken());

            mOpenDialog.dismiss();
            mOpenDialog = null;
        }
    }

    /**
     * Returns true if either shared library name is present. A null list from the package manager
     * counts as unsupported.
     */
    private boolean isGoogleMapsSupported(final Context context) {
        String[] libNames = context.getPackageManager().getSystemSharedLibraryNames();

        if (libNames != null) {
            for (String lib : libNames) {
                if ("com.google.android.maps".equals(lib))
                    return true;
                else if ("com.google.android.gms".equals(lib)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The store may be null, which selects the default price list.
     */
    interface PriceListCallBack {
        /**
         * Asynchronous method: get the pricelist. If store is null, it should return the default pricelist.
         *
         *
         * @param store  The store. If null, return the default pricelist.
         * @return Pricelist for store
         */
        Task<PricelistResponse> getPriceListForStore(final StoreLocation store);
    }
}
