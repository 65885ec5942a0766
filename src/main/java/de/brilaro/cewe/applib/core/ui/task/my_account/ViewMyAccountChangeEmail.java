/*
 * Shows the signed-in user's current login email and lets them change it after re-entering their
 * password. The constructor inflates the layout, starts with the save button disabled and hands
 * the views it finds to setup. setup loads the user asynchronously and only then enables saving
 * and binds the editor and click listeners. A click validates the password, the new address format
 * and the repeat field locally, then sends an update request. Success clears the inputs and calls
 * setup again, so the current email is reloaded and the listeners are rebound to the fresh user
 * response.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.applib.core.utils.snackbar.SnackbarContentLayout;
import de.brilaro.cewe.applib.core.utils.snackbar.UtilSnackbar;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;

public class ViewMyAccountChangeEmail extends FrameLayout {

    /**
     * Used for both the initial user load and each update request; each request goes through
     * prepare, attach and addCallback in that order.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    /**
     * onError and onDone may be null; each is checked before it is run.
     */
    public ViewMyAccountChangeEmail(Context context, XTCIService xtci, Runnable onError, Runnable onDone) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, then added as the only child of this frame.
        final View view = inflater.inflate(R.layout.my_account_change_email, null);
        addView(view);

        ButtonWithLoadingIndicator btnSave = view.findViewById(R.id.btn_save);
        // Stays disabled until the user load in setup succeeds; the click listener is also only
        // set there, so no save can run before a user response exists.
        btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
        btnSave.setText(getContext().getString(R.string.my_account_change_email_save_email_text));

        AppCompatTextView tvCurrentEmail = view.findViewById(R.id.ed_current_email);
        TextInputWithHint tvPasswordHint = view.findViewById(R.id.ed_current_pw);
        TextInputWithHint tvEmail = view.findViewById(R.id.ed_email);
        TextInputWithHint tvEmailRepeat = view.findViewById(R.id.ed_email_repeat);
        setup(xtci, onError, onDone, btnSave, tvCurrentEmail, tvPasswordHint, tvEmail, tvEmailRepeat);
    }

    /**
     * Loads the user and, on success, wires the form against that response. It is called once from
     * the constructor and again after each successful save, and each call replaces the editor and
     * click listeners set by the previous call.
     */
    private void setup(final XTCIService xtci,
                       final Runnable onError, final Runnable onDone,
                       final ButtonWithLoadingIndicator btnSave,
                       final AppCompatTextView tvCurrentEmail,
                       final TextInputWithHint etPassword,
                       final TextInputWithHint etNewEmail,
                       final TextInputWithHint etNewEmailRepeat) {
        mFutureManager.prepare(xtci.getUserAsync())
                .attach()
                .addCallback(new PostFutureCallback<UserResponse>() {
                    @Override
                    protected void onCompleted(final UserResponse userResponse) {
                        btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                        ViewMyAccount.addSaveButtonEnableListener(btnSave, etPassword, etNewEmail);

                        // Shows the login value from the loaded response as the current email.
                        tvCurrentEmail.setText(userResponse.getContent().getLogin().getValue());
                        etNewEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Hardware Enter arrives with a key event, but the soft keyboard's
                                // done action may come with a null event, hence the null check
                                // before reading the key code.
                                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                                    btnSave.callOnClick();
                                }
                                // Returning false leaves the action unconsumed, so the default
                                // editor handling still runs after the save click.
                                return false;
                            }
                        });

                        btnSave.setOnClickListener(v -> {
                            // The button enters the loading state first; if any check below fails,
                            // it is set back to enabled before returning.
                            btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);
                            boolean isInvalid = false;
                            // The typed current password is compared locally with the password the
                            // service holds for the login, before any request is sent.
                            if (!xtci.getLoginPassword().equals(etPassword.getText())) {
                                isInvalid = true;
                                setErrorView(etPassword, getContext().getString(R.string.my_account_change_password_current_password_wrong_text));
                            } else {
                                setErrorView(etPassword, null);
                            }
                            // The password check and the email check both run before the decision,
                            // so both fields can show their errors in one pass.
                            if (!etNewEmail.getText().matches(BaseFormView.EMAIL_VALIDATION_REGEX)) {
                                isInvalid = true;
                                setErrorView(etNewEmail, getContext().getString(R.string.form_register_entermail));
                            } else {
                                setErrorView(etNewEmail, null);
                                // The repeat field is only compared when the new address passes
                                // the format check; for an input such as "abc" the repeat field
                                // keeps whatever error it showed before.
                                if (!etNewEmail.getText().equals(etNewEmailRepeat.getText())) {
                                    isInvalid = true;
                                    setErrorView(etNewEmailRepeat, getContext().getString(R.string.form_register_logins_not_equal));
                                } else {
                                    setErrorView(etNewEmailRepeat, null);
                                }
                            }
                            if (isInvalid) {
                                btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                                return;
                            }
                            // Sends the new email with the confirmed password and passes the
                            // newsletter flag from the loaded response unchanged, so this form
                            // does not alter that setting.
                            mFutureManager.prepare(xtci.updateUserAsync(
                                    etNewEmail.getText(),
                                    etPassword.getText(),
                                    userResponse.getContent().getAcceptNewsLetter().isValue()))
                                    .setThrowableInterceptor((ListenableFuture<?> future, Throwable throwable) -> {
                                        // Re-enabled first, so the user can retry whichever branch
                                        // below handles the error.
                                        btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                                        // The two specific exception matches each get their own
                                        // message dialog and skip onError; every branch of this
                                        // interceptor returns true.
                                        if (XTCIException.isException(throwable, 5)) {
                                            DialogBuilderFactory.showMessageDialog(getContext(), TextRes.from(R.string.message_title_hint), TextRes.from(R.string.login_mail_invalid));
                                            return true;
                                        }
                                        if (XTCIException.isException(throwable, 68, 2)) {
                                            DialogBuilderFactory.showMessageDialog(getContext(), null, TextRes.from(R.string.error_message_xtci_68));
                                            return true;
                                        }
                                        // Any other error gets the generic exception dialog
                                        // followed by the onError callback.
                                        DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                                        if (onError != null) {
                                            onError.run();
                                        }
                                        return true;
                                    })
                                    .attach()
                                    .addCallback(new PostFutureCallback<Void>() {
                                        @Override
                                        protected void onCompleted(Void aVoid) {
                                            btnSave.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                                            // -2: the snackbar stays until it is dismissed
                                            final SnackbarContentLayout snackbarLayout = UtilSnackbar.make(ViewMyAccountChangeEmail.this,
                                                    getContext().getString(R.string.my_account_change_email_success_text), -2);
                                            // The Okay action only dismisses the snackbar.
                                            snackbarLayout.setAction(R.string.button_okay, view -> snackbarLayout.dismiss());
                                            if (onDone != null) {
                                                onDone.run();
                                            }
                                            // Only the new email and password fields are emptied
                                            // here; focus then moves back to the password field
                                            // and the keyboard is closed.
                                            clearText(etNewEmail, etPassword);
                                            etPassword.requestFocus();
                                            UtilsAndroid.closeKeyboard(getContext(), getWindowToken());
                                            // Re-runs the user load so the current email label
                                            // shows the changed address and the next click uses
                                            // the new response.
                                            setup(xtci, onError, onDone, btnSave, tvCurrentEmail, etPassword, etNewEmail, etNewEmailRepeat);
                                        }
                                    });
                        });
                    }

                    @Override
                    protected void onFailed(Throwable throwable) {
                        // If the initial load fails, the save button stays disabled, since it is
                        // only enabled in onCompleted.
                        DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                        if (onError != null) {
                            onError.run();
                        }

                    }
                });
    }

    /**
     * Sets an error message on TextInputWithHint fields and gives any other view an attention
     * background. Every caller in this class passes a TextInputWithHint, so the background branch
     * is not reached from here.
     */
    protected void setErrorView(View view, final String errorMessage) {
        if (view instanceof TextInputWithHint) {
            ((TextInputWithHint) view).setError(errorMessage);
        } else {
            view.setBackgroundResource(R.drawable.vgroup_attention);
        }
    }

    /**
     * Sets each given input to the empty string; a null array is ignored.
     */
    protected void clearText(TextInputWithHint... views) {
        if (views == null) {
            return;
        }
        for (TextInputWithHint view : views) {
            view.setText("");
        }
    }
}
