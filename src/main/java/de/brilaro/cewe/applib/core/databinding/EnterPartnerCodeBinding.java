/*
 * Wraps the enter_partner_code layout, a ConstraintLayout root with an AppCompatEditText and two
 * AppCompatTextView children, in a holder of direct references that cannot be changed. Both
 * inflate overloads hand the view tree to bind. bind checks the three children in order and throws
 * a NullPointerException naming the first missing ID.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class EnterPartnerCodeBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AppCompatEditText partnerCodeInput;

    public final AppCompatTextView partnerCodeMessage;

    public final AppCompatTextView partnerCodeOk;

    private EnterPartnerCodeBinding(ConstraintLayout rootView, AppCompatEditText partnerCodeInput,
            AppCompatTextView partnerCodeMessage, AppCompatTextView partnerCodeOk) {
        this.rootView = rootView;
        this.partnerCodeInput = partnerCodeInput;
        this.partnerCodeMessage = partnerCodeMessage;
        this.partnerCodeOk = partnerCodeOk;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EnterPartnerCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EnterPartnerCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the returned view is the layout root and not the parent.
        // When attachToParent is true, parent must not be null because addView is called on it.
        View root = inflater.inflate(R.layout.enter_partner_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EnterPartnerCodeBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block gives a single exit for failure: any null lookup breaks out with id
        // set, and only a full set of views reaches the return.
        missingId: {
            id = R.id.partner_code_input;
            AppCompatEditText partnerCodeInput = rootView.findViewById(id);
            if (partnerCodeInput == null) {
                break missingId;
            }

            id = R.id.partner_code_message;
            AppCompatTextView partnerCodeMessage = rootView.findViewById(id);
            if (partnerCodeMessage == null) {
                break missingId;
            }

            id = R.id.partner_code_ok;
            AppCompatTextView partnerCodeOk = rootView.findViewById(id);
            if (partnerCodeOk == null) {
                break missingId;
            }

            // A root of any other type would throw a ClassCastException here, even after all three
            // children were found.
            return new EnterPartnerCodeBinding((ConstraintLayout) rootView, partnerCodeInput,
                    partnerCodeMessage, partnerCodeOk);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
