/*
 * Shows a dialog with the e-mail field filled in. Its send button checks the address against
 * BaseFormView's e-mail pattern. It then asks the order service's backing interface for a new
 * password inside a waiting dialog. Only after that call returns does it close the form and show
 * the result message. If the call throws, the code that dismisses is never reached, so the form
 * stays open.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.FormForgetPasswordBinding;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.xtci.XTCIService;

/**
 * The form that asks the order service to send the user a new password: the e-mail address, sent
 * when it looks like one; the order service's refusal (an unknown user) is shown as its error.
 */
public class ViewForgetPassword extends FrameLayout {
    private final FormForgetPasswordBinding mBinding;

    public ViewForgetPassword(Context context, String email) {
        super(context);
        mBinding = FormForgetPasswordBinding.inflate(LayoutInflater.from(context), this, true);
        mBinding.textView.setText(R.string.forget_password_info);
        mBinding.edEmail.setText(email);
    }

    public static void showAsDialog(Context context, String email) {
        ViewForgetPassword view = new ViewForgetPassword(context, email);
        DialogBuilderContent builder = DialogBuilderFactory.getInstance().newDialogBuilderContent(context);
        builder.setTitle(R.string.forget_password_btn);
        builder.setContent(view);
        builder.addButtonCancel(Dialog::dismiss);
        builder.addButton(TextRes.from(R.string.forget_password_btn), view::send);
        builder.create().show();
    }

    private void send(Dialog dialog) {
        String email = mBinding.edEmail.getText().trim();
        // Clears the error from an earlier attempt, so a corrected address no longer shows it.
        mBinding.edEmail.setError(null);
        if (!email.matches(BaseFormView.EMAIL_VALIDATION_REGEX)) {
            mBinding.edEmail.setError(getContext().getString(R.string.form_register_entermail));
            // Returning before the request leaves the dialog open for the user to correct the
            // address.
            return;
        }
        UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
            XTCIService xtci = AbsApplicationCewe.getXtciService(getContext());
            xtci.getBackingXTCI().getNewPassword(xtci.getServerData(), email, xtci.getSession());
            // post queues the dismissal and the result message on the view's UI thread instead of
            // running them inside the task.
            post(() -> {
                dialog.dismiss();
                DialogBuilderFactory.showMessageDialog(getContext(), null, TextRes.from(R.string.forget_password_result)).show();
            });
        });
    }
}
