/*
 * Wraps the register form, a LinearLayout root holding one newsletter check box, five text inputs
 * and five LinearLayout groups, and exposes each of them as a typed final field. Callers either
 * use inflate, which builds the view tree and passes it straight to bind, or call bind on a tree
 * they already hold. bind looks up every child by id and stops at the first one it cannot find.
 * Only when all are present does it hand the references to the private constructor, so a finished
 * instance never holds a null field.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

@SuppressWarnings("all")
public final class FormRegisterDataBinding {

    /**
     * Returns the same object as getRoot_2, widened to View for callers that need nothing specific
     * to LinearLayout.
     */
    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * The view bind was given, cast to LinearLayout; every other field was found by searching from
     * it, so each is this view or one of its descendants.
     */
    private final LinearLayout rootView;

    public final CheckBox cbNewsletter;

    public final EditText etConfirmPassword;

    public final EditText etEmail;

    public final EditText etFirstname;

    public final EditText etLastname;

    public final EditText etPassword;

    /**
     * Each group is looked up by its own id, apart from the EditText with the matching name, so
     * the layout must contain both for bind to succeed.
     */
    public final LinearLayout vgroupConfirmPassword;

    public final LinearLayout vgroupEmail;

    public final LinearLayout vgroupFirstname;

    public final LinearLayout vgroupLastname;

    public final LinearLayout vgroupPassword;

    /**
     * Private, so instances come only from bind, which has already rejected every null lookup
     * before calling here.
     */
    private FormRegisterDataBinding(
        @androidx.annotation.NonNull LinearLayout rootView,
        @androidx.annotation.NonNull CheckBox cbNewsletter,
        @androidx.annotation.NonNull EditText etConfirmPassword,
        @androidx.annotation.NonNull EditText etEmail,
        @androidx.annotation.NonNull EditText etFirstname,
        @androidx.annotation.NonNull EditText etLastname,
        @androidx.annotation.NonNull EditText etPassword,
        @androidx.annotation.NonNull LinearLayout vgroupConfirmPassword,
        @androidx.annotation.NonNull LinearLayout vgroupEmail,
        @androidx.annotation.NonNull LinearLayout vgroupFirstname,
        @androidx.annotation.NonNull LinearLayout vgroupLastname,
        @androidx.annotation.NonNull LinearLayout vgroupPassword
        ) {
        this.rootView = rootView;
        this.cbNewsletter = cbNewsletter;
        this.etConfirmPassword = etConfirmPassword;
        this.etEmail = etEmail;
        this.etFirstname = etFirstname;
        this.etLastname = etLastname;
        this.etPassword = etPassword;
        this.vgroupConfirmPassword = vgroupConfirmPassword;
        this.vgroupEmail = vgroupEmail;
        this.vgroupFirstname = vgroupFirstname;
        this.vgroupLastname = vgroupLastname;
        this.vgroupPassword = vgroupPassword;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FormRegisterDataBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // detached.
        return inflate(inflater, null, false);
    }

    public static @androidx.annotation.NonNull FormRegisterDataBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so layout params can be built from it, but attaching is always
        // deferred to addView below; with attachToParent true and a null parent, that call throws
        // a NullPointerException.
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.form_register_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The freshly inflated tree goes through the same id checks as any caller-supplied view.
        return bind(root);
    }

    public static @androidx.annotation.NonNull FormRegisterDataBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        // The checks run in field order, so when both et_email and et_password are absent, only
        // et_email is reported, because the block is left at the first null.
        missingId: {
            id = de.brilaro.cewe.applib.core.R.id.cb_newsletter;
            CheckBox cbNewsletter = rootView.findViewById(id);
            if (cbNewsletter == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.et_confirm_password;
            EditText etConfirmPassword = rootView.findViewById(id);
            if (etConfirmPassword == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.et_email;
            EditText etEmail = rootView.findViewById(id);
            if (etEmail == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.et_firstname;
            EditText etFirstname = rootView.findViewById(id);
            if (etFirstname == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.et_lastname;
            EditText etLastname = rootView.findViewById(id);
            if (etLastname == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.et_password;
            EditText etPassword = rootView.findViewById(id);
            if (etPassword == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.vgroup_confirm_password;
            LinearLayout vgroupConfirmPassword = rootView.findViewById(id);
            if (vgroupConfirmPassword == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.vgroup_email;
            LinearLayout vgroupEmail = rootView.findViewById(id);
            if (vgroupEmail == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.vgroup_firstname;
            LinearLayout vgroupFirstname = rootView.findViewById(id);
            if (vgroupFirstname == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.vgroup_lastname;
            LinearLayout vgroupLastname = rootView.findViewById(id);
            if (vgroupLastname == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.vgroup_password;
            LinearLayout vgroupPassword = rootView.findViewById(id);
            if (vgroupPassword == null) {
                break missingId;
            }

            // The cast runs only after all eleven lookups succeed, so a root that is not a
            // LinearLayout throws ClassCastException here rather than the missing-view error.
            return new FormRegisterDataBinding((LinearLayout) rootView, cbNewsletter, etConfirmPassword,
                    etEmail, etFirstname, etLastname, etPassword, vgroupConfirmPassword, vgroupEmail,
                    vgroupFirstname, vgroupLastname, vgroupPassword);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message names the view instead of showing an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
