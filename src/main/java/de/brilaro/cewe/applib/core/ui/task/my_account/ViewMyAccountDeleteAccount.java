/*
 * Shows an explanation and a delete button for removing the user account. A click first runs
 * inside a waiting dialog that reads the current login name. It then switches to the main thread
 * to ask for confirmation in a yes/no dialog that names that login. Choosing yes starts
 * deleteUserAsync. On success the cart module's stored password and remembered login are cleared,
 * a snackbar appears and onSuccess runs. On failure an error dialog appears and onError runs; in
 * both cases the confirmation dialog is dismissed afterward.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.applib.core.utils.snackbar.SnackbarContentLayout;
import de.brilaro.cewe.applib.core.utils.snackbar.UtilSnackbar;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

public class ViewMyAccountDeleteAccount extends FrameLayout {
    private FutureManager mFutureManager;

    public ViewMyAccountDeleteAccount(final Context context, final XTCIService xtciService, final Runnable onError, final Runnable onSuccess) {
        super(context);
        // Inflated without a parent and then added, so the layout_* attributes of the XML root are
        // not applied to it.
        View root = LayoutInflater.from(context).inflate(R.layout.my_account_delete_account, null);
        addView(root);
        mFutureManager = new SilentFutureManager();

        HtmlTextView text = (HtmlTextView) root.findViewById(R.id.description);
        // The two info texts are joined with HTML line breaks, which the HtmlTextView renders as a
        // blank line between them.
        text.setText(String.format("%s<br><br>%s", getContext().getString(R.string.my_account_delete_account_info_text_part_1), getContext().getString(R.string.my_account_delete_account_info_text_part_2)));
        final ButtonWithLoadingIndicator indicator = (ButtonWithLoadingIndicator) root.findViewById(R.id.btn_delete);
        indicator.setText(getContext().getString(R.string.my_account_delete_account_button_text));
        indicator.setOnClickListener(v -> {
            // run background check first
            UtilDialog.runInWaitingDialogAndHandleErrors(context, () -> {
                // remember login state
                final String loginName = AbsApplicationCewe.getXtciService(context).getLoginName();
                // show hint
                main.runNow(() -> {
                    DialogBuilderMessage msg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                    msg.setTitle(R.string.message_title_hint);
                    msg.setMessage(getContext().getString(R.string.my_account_delete_account_dialog_warning_text, loginName));
                    msg.addButton(R.string.no, dialog -> dialog.dismiss());
                    // Yes keeps the confirmation dialog open; it is dismissed only once the
                    // deletion result arrives, in either callback.
                    msg.addButton(R.string.yes, dialog -> {
                        // Marks the request as running; both callbacks set the button back to
                        // ENABLED.
                        indicator.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);
                        mFutureManager
                            .prepare(xtciService.deleteUserAsync())
                            .attach().addCallback(new PostFutureCallback<Void>() {
                            @Override
                            protected void onCompleted(Void result)
                            {
                                // clear password and remembered login
                                UIController.getInstance(context).getCEWE().getModule(CWMCart.class).clearPassword();
                                UIController.getInstance(context).getCEWE().getModule(CWMCart.class).rememberLogin(null);

                                indicator.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);

                                // Shown on this view rather than on the dialog, which is dismissed
                                // at the end of this callback.
                                SnackbarContentLayout layout = UtilSnackbar.make(ViewMyAccountDeleteAccount.this, getContext().getString(R.string.my_account_delete_account_success_text), -2);
                                layout.setAction(R.string.button_okay, view -> layout.dismiss());
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }

                                dialog.dismiss();
                            }

                            @Override
                            protected void onFailed(Throwable t)
                            {
                                indicator.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);

                                // XTCI error code 20 gets its own localized message; every other
                                // failure goes to the shared exception dialog.
                                if (XTCIException.isException(t, 20)) {
                                    DialogBuilderMessage res = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                                    res.setTitle(R.string.say_error);
                                    res.setMessage(getContext().getString(R.string.error_message_xtci_20));
                                    res.addButtonOk(okDialog -> okDialog.dismiss());
                                    res.create().show();
                                } else {
                                    DefaultFutureManager.showExceptionDialog(ViewMyAccountDeleteAccount.this.getContext(), t, null, null, null);
                                }
                                if (onError != null) {
                                    onError.run();
                                }

                                dialog.dismiss();
                            }
                        });
                    });
                    msg.create().show();
                });
            });
        });
    }
}
