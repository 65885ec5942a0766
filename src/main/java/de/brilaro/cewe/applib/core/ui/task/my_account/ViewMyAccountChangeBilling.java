/*
 * Loads the user's billing address asynchronously and, once it arrives, shows an address form with
 * a save button. The view stays transparent until the form reports it is fully loaded in the
 * background, then fades in. A load failure at either stage shows an error dialog and pops back.
 * Saving disables the button while loading, and the form's listener re-enables it and, on success,
 * shows a snackbar and the greeting.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address.ViewAddress;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.applib.core.utils.snackbar.SnackbarContentLayout;
import de.brilaro.cewe.applib.core.utils.snackbar.UtilSnackbar;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

import std.Err;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Shows address data of the user and allows to change them
 */
public class ViewMyAccountChangeBilling extends LinearLayout {
    /**
     * Prepares and attaches the asynchronous address request; its callback builds the whole
     * content.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    public ViewMyAccountChangeBilling(final Context context, XTCIService xtciService, final Runnable popBackStackRunnable, final Runnable showGreetingRunnable) {
        super(context);

        setOrientation(VERTICAL);
        // Twice the app margin, reused below as the save button's padding on all sides.
        int padding = 2 * UIProperties.GetMargin();
        setPadding(0, padding, 0, padding);

        mFutureManager.prepare(xtciService.getBillingAddressAsync()).attach().addCallback(new PostFutureCallback<Address>() {
            @Override
            protected void onCompleted(Address result) {
                trackUserProperties(context, result);

                final ViewAddress view = new ViewAddress(context, result, AddressType.BILLING_PRIVATE_MAIL);

                final ButtonWithLoadingIndicator btnSave = new ButtonWithLoadingIndicator(getContext());
                // Called when a save finishes: the button is enabled again in every case, and a
                // non-null id counts as success.
                view.setListener((id) -> {
                    btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                    if (id != null) {
                        // -2: snackbar stays until dismissed
                        SnackbarContentLayout snackbarContentLayout = UtilSnackbar.make(ViewMyAccountChangeBilling.this, getContext().getString(R.string.my_account_change_billing_address_success_text), -2);
                        snackbarContentLayout.setAction(R.string.button_okay, view1 -> snackbarContentLayout.dismiss());
                        if (null != showGreetingRunnable) {
                            showGreetingRunnable.run();
                        }

                    }
                });
                addView(view);


                btnSave.setGravity(Gravity.RIGHT);
                btnSave.setText(R.string.my_account_change_billing_address_save_text);
                btnSave.setPadding(padding, padding, padding, padding);
                // Shows the button as disabled and loading while the form saves the billing
                // address; the outcome comes back through the listener above.
                btnSave.setOnClickListener((v) -> {
                    btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);
                    view.onSaveAlterations(AddressEnums.Type.Billing);
                });
                // Starts disabled so no save can be sent before the form finishes loading below.
                btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
                addView(btnSave, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Kept invisible while isFullyLoaded runs off the main thread; the result is
                // handled back on the main thread.
                setAlpha(0f);
                Task.create(Exec.inBackground(), () -> {
                    view.isFullyLoaded();
                    return Result.none();
                }).whenDone(Exec.inMain(), taskResult -> {
                    // The button is enabled before the result is checked, so it is usable in both
                    // outcomes.
                    btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                    if (taskResult.isOk()) {
                        // A 150 ms delay, then a fade from 0 to 1 over the platform's short
                        // animation time.
                        postDelayed(() -> {
                            ObjectAnimator.ofFloat(ViewMyAccountChangeBilling.this, ALPHA, 0f, 1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                        }, 150);
                    } else {
                        DefaultFutureManager.showExceptionDialog(getContext(), (Err) taskResult.getErr(), null, null, null);
                        if (null != popBackStackRunnable) {
                            popBackStackRunnable.run();
                        }
                    }
                    return Result.none();
                });
            }

            @Override
            protected void onFailed(Throwable t) {
                // The address could not be fetched, so an error dialog is shown and the page is
                // popped, if a back callback was given.
                DefaultFutureManager.showExceptionDialog(getContext(), t, null, null, null);
                if (null != popBackStackRunnable) {
                    popBackStackRunnable.run();
                }
            }
        });
    }

    public static void trackUserProperties(Context context, Address result) {
        if (result != null) {

            result.getSalutation();
            result.getIsoCountry();
        }
    }
}
