/*
 * A registration form shown in a dialog whose buttons complete a SettableFuture. Cancel dismisses
 * the dialog and sets false. Register first validates the fields in order and builds a
 * UserInsertRequest from them. It then inserts the user and logs in with the same login and
 * password inside a waiting dialog. It sets true only after both calls succeed. If validation
 * fails or either call throws, the dialog stays open and the future stays unset, so a caller
 * waiting on it waits for a later attempt or for Cancel.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.FormRegisterDataBinding;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.InnerElementBoolean;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.UserInsertRequest;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;

/**
 * The short registration form (e-mail, password twice, first and last name, newsletter): creates
 * the user at the order service and logs it in. The dialog's future gives true once the user is
 * registered and logged in, false when the dialog is cancelled.
 */
public class ViewShortRegister extends FrameLayout {
    private final FormRegisterDataBinding mBinding;

    public ViewShortRegister(Context context, String email, String password) {
        super(context);
        mBinding = FormRegisterDataBinding.inflate(LayoutInflater.from(context), this, true);
        mBinding.etEmail.setText(email);
        mBinding.etPassword.setText(password);
    }

    public static ListenableFuture<Boolean> showAsDialog(Context context, String email, String password) {
        // The caller gets this future at once, before any button is pressed.
        SettableFuture<Boolean> result = SettableFuture.create();
        ViewShortRegister view = new ViewShortRegister(context, email, password);
        DialogBuilderContent builder = DialogBuilderFactory.getInstance().newDialogBuilderContent(context);
        builder.setTitle(R.string.button_register);
        builder.setContent(view);
        builder.addButtonCancel(dialog -> {
            dialog.dismiss();
            result.set(false);
        });
        builder.addButton(TextRes.from(R.string.button_register), dialog -> view.register(dialog, result));
        builder.create().show();
        return result;
    }

    /**
     * E-mail and names are trimmed, but passwords are read untrimmed, so leading or trailing
     * spaces count as part of the password.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Marks the first field that is not filled in right; true when all are.
     */
    boolean formValidates() {
        // Errors on all fields are cleared first, so only the first failing field shows a message
        // after this run.
        for (EditText field : new EditText[]{mBinding.etEmail, mBinding.etPassword, mBinding.etConfirmPassword, mBinding.etFirstname, mBinding.etLastname}) {
            field.setError(null);
        }
        // The only check is for an "@": "a@" passes, while "ab.de" fails.
        if (!text(mBinding.etEmail).contains("@")) {
            mBinding.etEmail.setError(getContext().getString(R.string.form_register_entermail));
            return false;
        }
        String password = mBinding.etPassword.getText().toString();
        if (password.isEmpty()) {
            mBinding.etPassword.setError(getContext().getString(R.string.form_register_nopassword));
            return false;
        }
        // The two passwords are compared exactly and untrimmed: "abc " and "abc" do not match.
        if (!password.equals(mBinding.etConfirmPassword.getText().toString())) {
            mBinding.etConfirmPassword.setError(getContext().getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
            return false;
        }
        if (text(mBinding.etFirstname).isEmpty()) {
            mBinding.etFirstname.setError(getContext().getString(R.string.form_address_enter_firstname));
            return false;
        }
        if (text(mBinding.etLastname).isEmpty()) {
            mBinding.etLastname.setError(getContext().getString(R.string.form_address_enter_lastname));
            return false;
        }
        return true;
    }

    /**
     * The insert request of the form: login and password, the newsletter consent and the name as
     * the billing address.
     */
    UserInsertRequest createRequest() {
        UserInsertRequest request = new UserInsertRequest();
        request.setLogin(new InnerElementString(text(mBinding.etEmail)));
        request.setPwd(new InnerElementString(mBinding.etPassword.getText().toString()));
        request.setAcceptNewsLetter(new InnerElementBoolean(mBinding.cbNewsletter.isChecked()));
        Address address = new Address();
        // The name goes in as a billing address, with the type id taken from AddressEnums.
        address.setType(AddressEnums.Type.Billing.getId());
        address.setFirstname(text(mBinding.etFirstname));
        address.setLastname(text(mBinding.etLastname));
        request.ensureAddressInitialized();
        request.getAddresses().getAddresses().add(address);
        return request;
    }

    private void register(Dialog dialog, SettableFuture<Boolean> result) {
        if (!formValidates()) {
            return;
        }
        // The request is built from the fields before the task starts, so the background work
        // reads no views.
        UserInsertRequest request = createRequest();
        UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
            XTCIService xtci = AbsApplicationCewe.getXtciService(getContext());
            // If the insert throws, login is never attempted and the future stays unset.
            xtci.getBackingXTCI().insertUser(xtci.getServerData(), xtci.getSession(), request);
            // Logs in with the values from the request, which are exactly the trimmed e-mail and
            // untrimmed password that were registered.
            xtci.login(request.getLogin().getValue(), request.getPwd().getValue());
            // Dismissal and completion are posted to the view's UI thread, after both calls have
            // returned.
            post(() -> {
                dialog.dismiss();
                result.set(true);
            });
        });
    }
}
