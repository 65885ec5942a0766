/*
 * Builds the change-password form and validates it on the client before sending the new password
 * to the account service. The user record is loaded first. Only when that load succeeds does the
 * save button get enabled and do the field listeners get attached. The login and the first
 * address's names feed the password-strength meter. On save, the current password, the repeat
 * match and the minimum length are checked locally. Only when all three pass is updateUserAsync
 * called, and success or failure is reported through a snackbar or dialog and the optional
 * callbacks.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.form.ViewPasswordStrength;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.applib.core.utils.snackbar.SnackbarContentLayout;
import de.brilaro.cewe.applib.core.utils.snackbar.UtilSnackbar;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

import java.util.List;

public class ViewMyAccountChangePassword extends FrameLayout
{
    /**
     * Minimum accepted new-password length; it is also passed into the short-password message as
     * its placeholder value.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Runs both the user load and the update; the same instance is reused for every save click.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    public ViewMyAccountChangePassword(final Context context, final XTCIService xtciService, final Runnable onError, final Runnable onSuccess)
    {
        super(context);

        View root = LayoutInflater.from(context).inflate(R.layout.my_account_change_password, this);
        final ButtonWithLoadingIndicator saveButton = (ButtonWithLoadingIndicator) root.findViewById(R.id.btn_save);
        // Kept disabled until the user record arrives, so no save can run without the login and
        // newsletter values that the update needs.
        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
        saveButton.setText(getContext().getString(R.string.my_account_change_password_save_password_text));
        final TextInputWithHint newPasswordEditText = (TextInputWithHint) root.findViewById(R.id.ed_new_pw);
        final TextInputWithHint newPasswordEditTextRepeat = (TextInputWithHint) root.findViewById(R.id.ed_new_pw_repeat);
        final TextInputWithHint currentPasswordEditText = (TextInputWithHint) root.findViewById(R.id.ed_current_pw);
        final ViewPasswordStrength passwordStrength = (ViewPasswordStrength) root.findViewById(R.id.pw_strength);

        mFutureManager.prepare(xtciService.getUserAsync()).attach().addCallback(new PostFutureCallback<UserResponse>()
        {
            @Override
            protected void onCompleted(final UserResponse result)
            {
                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                // The enable listener is attached only after a successful load; if the load fails,
                // the button stays disabled.
                ViewMyAccount.addSaveButtonEnableListener(saveButton, newPasswordEditText, newPasswordEditTextRepeat, currentPasswordEditText);
                String firstname = null;
                String surname = null;
                // Only the first address supplies names for the strength check; with no addresses
                // both names stay null and are passed on as null.
                List<Address> addresses = result.getContent().getAddresses().getAddresses();
                if (!addresses.isEmpty()) {
                    firstname = addresses.get(0).getFirstname();
                    surname = addresses.get(0).getLastname();
                }
                final String login = result.getContent().getLogin().getValue();
                // Final copies are needed because the TextWatcher closure below can only capture
                // effectively final locals.
                final String finalFirstname = firstname;
                final String finalSurname = surname;
                newPasswordEditText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
                    {

                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
                    {
                        // Strength is recomputed on every edit of the new-password field, using
                        // the login and names so the meter can judge the password against them.
                        passwordStrength.showStrength(s, login, finalFirstname, finalSurname);
                    }

                    @Override
                    public void afterTextChanged(final Editable s)
                    {

                    }
                });
                newPasswordEditTextRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {

                    @Override
                    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
                    {
                        // The && binds tighter than ||, so this fires on a non-null Enter key
                        // event or on the Done IME action, whichever arrives.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                            saveButton.callOnClick();
                        }

                        // Returning false leaves the event unconsumed, so the default editor
                        // handling still runs after the simulated click.
                        return false;
                    }
                });
                saveButton.setOnClickListener(v -> {
                    // Disabled with a loading state during validation; every path below sets it
                    // back to ENABLED, at once on error or when the request finishes.
                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);
                    boolean hasErrors = false;
                    // The current password is compared locally against the one the service holds
                    // for this login; the server is not asked.
                    if (!xtciService.getLoginPassword().equals(currentPasswordEditText.getText())) {
                        setErrorView(currentPasswordEditText, getContext().getString(R.string.my_account_change_password_current_password_wrong_text));
                        hasErrors = true;
                    } else {
                        setErrorView(currentPasswordEditText, null);
                    }

                    if (!newPasswordEditText.getText().equals(newPasswordEditTextRepeat.getText())) {
                        setErrorView(newPasswordEditText, getContext().getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
                        setErrorView(newPasswordEditTextRepeat, getContext().getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
                        hasErrors = true;
                    } else {
                        setErrorView(newPasswordEditText, null);
                        setErrorView(newPasswordEditTextRepeat, null);
                    }

                    // The length check runs even after a mismatch. The else-if clears the error
                    // only when nothing failed, so a mismatch message is not wiped. Example: new
                    // "abcdefgh" and repeat "abcdefgX" pass the length test but keep the mismatch
                    // error. New "abc" sets the short-password error instead.
                    if (newPasswordEditText.getText().length() < MIN_PASSWORD_LENGTH) {
                        setErrorView(newPasswordEditText, getContext().getString(R.string.libcewe1_PanelEditUser_shortpassword, String.valueOf(MIN_PASSWORD_LENGTH)));
                        hasErrors = true;
                    } else if (!hasErrors) {
                        setErrorView(newPasswordEditText, null);
                    }

                    if (hasErrors) {
                        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                    } else {
                        // Sends the login and newsletter flag as read at load time, together with
                        // the new password text.
                        mFutureManager
                            .prepare(xtciService.updateUserAsync(
                                result.getContent().getLogin().getValue(),
                                newPasswordEditText.getText(),
                                result.getContent().getAcceptNewsLetter().isValue())
                            ).attach().addCallback(new PostFutureCallback<Void>() {
                            @Override
                            protected void onCompleted(Void result)
                            {
                                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                                SnackbarContentLayout layout = UtilSnackbar
                                    .make(ViewMyAccountChangePassword.this, getContext().getString(R.string.my_account_change_password_success_text),
                                        -2);
                                // The OK action only dismisses the snackbar.
                                layout.setAction(R.string.button_okay, view -> layout.dismiss());
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                                // Runs after onSuccess. The form is emptied and focus returns to
                                // the first field, ready for another change, and the keyboard is
                                // closed.
                                clearText(newPasswordEditText, newPasswordEditTextRepeat, currentPasswordEditText);
                                currentPasswordEditText.requestFocus();
                                UtilsAndroid.closeKeyboard(getContext(), getWindowToken());
                            }

                            @Override
                            protected void onFailed(Throwable t)
                            {
                                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                                // Update failures show the shared exception dialog, then notify
                                // onError.
                                DefaultFutureManager.showExceptionDialog(ViewMyAccountChangePassword.this.getContext(), t, null, null, null);
                                if (onError != null) {
                                    onError.run();
                                }
                            }
                        });
                    }

                });
            }

            @Override
            protected void onFailed(Throwable t)
            {
                // Load failure leaves the form inert: the button stays disabled and no listeners
                // exist.
                DefaultFutureManager.showExceptionDialog(ViewMyAccountChangePassword.this.getContext(), t, null, null, null);
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }

    /**
     * Every caller in this view passes a TextInputWithHint, and a null message is used to clear
     * its error. Any other view only gets the attention background, which is never reset here.
     */
    protected void setErrorView(View view, String msg)
    {
        if (view instanceof TextInputWithHint) {
            ((TextInputWithHint) view).setError(msg);
        } else {
            view.setBackgroundResource(R.drawable.vgroup_attention);
        }
    }

    /**
     * A null varargs array is ignored; each given field is set to the empty string.
     */
    protected void clearText(TextInputWithHint... textViews)
    {
        if (textViews == null) {
            return;
        }

        for (TextInputWithHint textView : textViews) {
            textView.setText("");
        }
    }
}
