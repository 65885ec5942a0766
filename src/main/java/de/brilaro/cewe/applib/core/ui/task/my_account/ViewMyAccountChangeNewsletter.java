/*
 * Lets the user review and change their newsletter, survey and status update choices and an
 * advertising lock, then saves them to the service. The constructor inflates the layout, wires the
 * checkboxes and the switch so that changes enable the save button, and calls refresh. refresh
 * loads the user, applies the server values and binds the save click to that response. A
 * successful save disables the button, shows a snackbar and calls refresh again, so the form
 * reflects what the server now holds. The flag field keeps changes made while applying loaded
 * values from enabling the save button.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.CheckboxWithInfoButton;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.DialogNewsletterInfo;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.applib.core.utils.snackbar.SnackbarContentLayout;
import de.brilaro.cewe.applib.core.utils.snackbar.UtilSnackbar;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.RefBoolean;

public class ViewMyAccountChangeNewsletter extends FrameLayout {

    /**
     * Becomes true only after refresh has applied the first server values, and stays true
     * afterwards; every change callback checks it before enabling the save button.
     */
    private RefBoolean mGotFirstValuesFromServer = new RefBoolean(false);
    /**
     * Shared by the user load and each save request.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    /**
     * onError and onDone may be null and are checked before use.
     */
    public ViewMyAccountChangeNewsletter(final Context context, XTCIService xtci, Runnable onError, Runnable onDone) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.my_account_change_newsletter, null);
        addView(view);

        final View checkboxesContainer = view.findViewById(R.id.checkbox_container);
        final View advertisingLockDescription = view.findViewById(R.id.description_advertising_lock);

        final ButtonWithLoadingIndicator btnSave = view.findViewById(R.id.btn_save);
        // Disabled at start; only a change made after the first load enables it.
        btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
        btnSave.setText(context.getString(R.string.my_account_newsletter_save_text));

        final CheckboxWithInfoButton cbNewsletter = view.findViewById(R.id.cb_newsletter);
        cbNewsletter.setHint(context.getString(R.string.my_account_newsletter_receive_newsletter));
        // The info button opens a newsletter information dialog.
        cbNewsletter.setInfoButtonListener(v -> DialogNewsletterInfo.createNewsletterDialog(context).create().show());
        cbNewsletter.setCheckedChangedAction(() -> {
            if (mGotFirstValuesFromServer.get()) {
                btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
            }
        });

        final CheckboxWithInfoButton cbStatusUpdates = view.findViewById(R.id.cb_order_related_status_updates);
        cbStatusUpdates.setHint(context.getString(R.string.my_account_newsletter_get_status_updates));
        cbStatusUpdates.setCheckedChangedAction(() -> {
            if (mGotFirstValuesFromServer.get()) {
                btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
            }
        });
        // Always hidden in this view, which fixes the value sent for it on save.
        cbStatusUpdates.setVisibility(View.GONE);

        final CheckboxWithInfoButton cbSurvey = view.findViewById(R.id.cb_survey);
        // Shown only when the boolean resource is true.
        cbSurvey.setVisibility(getResources().getBoolean(R.bool.my_acccount_show_newsletter_survey) ?
                View.VISIBLE : View.GONE);
        cbSurvey.setHint(context.getString(R.string.my_account_newsletter_customer_survey));
        cbSurvey.setCheckedChangedAction(() -> {
            if (mGotFirstValuesFromServer.get()) {
                btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
            }
        });

        // The switch shows the inverse of the server's advertising lock: checked means the lock is
        // off.
        final SwitchCompat swAdvertisingLock = view.findViewById(R.id.switch_advertising_lock);
        swAdvertisingLock.setText(getContext().getString(R.string.my_account_newsletter_advertising_lock));
        swAdvertisingLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked means the lock is on, so the description fades in and the checkboxes
                // fade out over the platform's short animation time. They are also disabled,
                // because a view faded to zero alpha still takes touches. Example: the server
                // reports the lock as true, so the switch is unchecked and the checkboxes are
                // faded and disabled.
                if (!isChecked) {
                    ObjectAnimator
                            .ofFloat(advertisingLockDescription, View.ALPHA, 0f, 1f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();
                    ObjectAnimator
                            .ofFloat(checkboxesContainer, View.ALPHA, 1f, 0f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();

                    cbNewsletter.setEnabled(false);
                    cbStatusUpdates.setEnabled(false);
                    cbSurvey.setEnabled(false);
                } else {
                    // Checking the switch reverses both fades and enables the checkboxes again.
                    ObjectAnimator
                            .ofFloat(advertisingLockDescription, View.ALPHA, 1f, 0f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();
                    ObjectAnimator
                            .ofFloat(checkboxesContainer, View.ALPHA, 0f, 1f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();

                    cbNewsletter.setEnabled(true);
                    cbStatusUpdates.setEnabled(true);
                    cbSurvey.setEnabled(true);
                }
                // Toggling enables save only after the first load, so the setChecked call in
                // refresh is not taken as a user change.
                if (mGotFirstValuesFromServer.get()) {
                    btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                }
            }
        });

        refresh(
                xtci, onError, onDone,
                btnSave,
                cbNewsletter, cbStatusUpdates, cbSurvey, swAdvertisingLock);
    }

    /**
     * Loads the user and, on success, writes its values into the controls. It then replaces the
     * save click listener with one bound to that response, so the login sent on save is the one
     * just loaded.
     */
    private void refresh(final XTCIService xtci, final Runnable onError, final Runnable onDone,
                         final ButtonWithLoadingIndicator btnSave, final CheckboxWithInfoButton cbNewsletter,
                         final CheckboxWithInfoButton cbStatusUpdates, final CheckboxWithInfoButton cbSurvey,
                         final SwitchCompat swAdvertisingLock) {
        mFutureManager.prepare(xtci.getUserAsync())
                .attach()
                .addCallback(new PostFutureCallback<UserResponse>() {
                    @Override
                    protected void onCompleted(final UserResponse result) {
                        // These setChecked calls run before the flag is set below.
                        cbNewsletter.setChecked(result.getContent().getAcceptNewsLetter().isValue());
                        cbStatusUpdates.setChecked(result.getContent().getReorderReminder().isValue());
                        cbSurvey.setChecked(result.getContent().getAcceptSurvey().isValue());
                        // Negated, so the switch stays checked while the server reports no lock.
                        swAdvertisingLock.setChecked(!result.getContent().getAdvertisingLock().isValue());
                        // Set only after all controls hold server values, so any change callbacks
                        // fired by those setChecked calls leave the save button disabled on the
                        // first load.
                        mGotFirstValuesFromServer.set(true);
                        btnSave.setOnClickListener(v -> {
                            // The request sends the login from the loaded response, the stored
                            // password and the current control states, with the advertising lock
                            // as the negation of the switch. Because the constructor hides the
                            // status updates box, the value sent for it is always true.
                            btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);
                            // a hidden status updates checkbox counts as checked
                            mFutureManager.prepare(xtci
                                    .updateUserAsync(result.getContent().getLogin().getValue(),
                                    xtci.getLoginPassword(),
                                    cbNewsletter.isChecked(),
                                    !swAdvertisingLock.isChecked(),
                                    (cbStatusUpdates.getVisibility() == View.GONE) || cbStatusUpdates.isChecked(),
                                    cbSurvey.isChecked()))
                                    .attach()
                                    .addCallback(new PostFutureCallback<Void>() {
                                        @Override
                                        protected void onCompleted(Void aVoid) {
                                            // Disabled after success; it becomes enabled again
                                            // only when the user changes a control.
                                            btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
                                            // -2: the snackbar stays until it is dismissed
                                            final SnackbarContentLayout snackbarLayout = UtilSnackbar.make(ViewMyAccountChangeNewsletter.this,
                                                    getContext().getString(R.string.my_account_newsletter_success_text), -2);
                                            // The Okay action only dismisses the snackbar.
                                            snackbarLayout.setAction(R.string.button_okay, view -> snackbarLayout.dismiss());
                                            // Starts reloading from the server; the save click is
                                            // rebound to the fresh response once that load
                                            // completes, while onDone runs right away.
                                            refresh(xtci, onError, onDone, btnSave, cbNewsletter, cbStatusUpdates, cbSurvey, swAdvertisingLock);
                                            if (onDone != null) {
                                                onDone.run();
                                            }
                                        }

                                        @Override
                                        protected void onFailed(Throwable throwable) {
                                            // A failed save shows the generic exception dialog and
                                            // then runs onError if one was given.
                                            DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                                            if (onError != null) {
                                                onError.run();
                                            }
                                        }
                                    });
                        });
                    }

                    @Override
                    protected void onFailed(Throwable throwable) {
                        // If the first load fails, no save click listener is set and the button
                        // stays disabled.
                        DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                        if (onError != null) {
                            onError.run();
                        }
                    }
                });
    }
}
