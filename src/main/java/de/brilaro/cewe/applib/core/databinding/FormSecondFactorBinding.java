/*
 * Binds the second-factor form, whose ConstraintLayout root holds two text views, a CMPPinView
 * input and a login button. inflate builds the tree and hands it to bind. bind looks up the four
 * children in the order error, info, input, login. It throws at the first one missing, so a
 * finished instance always has all four references set.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.ui.task.workspace.CMPPinView;

@SuppressWarnings("all")
public final class FormSecondFactorBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * The view passed to bind, cast to ConstraintLayout; the four children were found beneath it.
     */
    private final ConstraintLayout rootView;

    public final TextView error;

    public final TextView info;

    /**
     * Typed as CMPPinView, so a view with the input id but a different class in the layout fails
     * at the assignment in bind, not here.
     */
    public final CMPPinView input;

    public final Button login;

    private FormSecondFactorBinding(
        @androidx.annotation.NonNull ConstraintLayout rootView,
        @androidx.annotation.NonNull TextView error,
        @androidx.annotation.NonNull TextView info,
        @androidx.annotation.NonNull CMPPinView input,
        @androidx.annotation.NonNull Button login
        ) {
        this.rootView = rootView;
        this.error = error;
        this.info = info;
        this.input = input;
        this.login = login;
    }

    @androidx.annotation.NonNull
    public ConstraintLayout getRoot_2() {
        return rootView;
    }

    /**
     * Inflates detached and without parent layout params.
     */
    public static @androidx.annotation.NonNull FormSecondFactorBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @androidx.annotation.NonNull FormSecondFactorBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params; attaching happens through addView below,
        // which needs a non-null parent when attachToParent is true.
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.form_second_factor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FormSecondFactorBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        missingId: {
            // The search order decides which id is reported: if error and login are both absent,
            // the message names error.
            id = de.brilaro.cewe.applib.core.R.id.error;
            TextView error = rootView.findViewById(id);
            if (error == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.info;
            TextView info = rootView.findViewById(id);
            if (info == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.input;
            CMPPinView input = rootView.findViewById(id);
            if (input == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.login;
            Button login = rootView.findViewById(id);
            if (login == null) {
                break missingId;
            }

            // All four lookups have succeeded by this point; the cast can still throw
            // ClassCastException when the root is not a ConstraintLayout.
            return new FormSecondFactorBinding((ConstraintLayout) rootView, error, info, input, login);
        }
        // getResourceName gives the id's full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
