/*
 * Binds the migration activity layout, a LinearLayout root with one LinearLayout child called
 * content. inflate creates the view and optionally adds it to parent, and bind requires the child
 * by id before building the binding.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * A Binding for the Layout.
 */
public final class Skd30MigrationActivityLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout content;

    private Skd30MigrationActivityLayoutBinding(LinearLayout rootView, @NonNull LinearLayout content) {
        this.rootView = rootView;
        this.content = content;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static Skd30MigrationActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Skd30MigrationActivityLayoutBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Attaching is deferred to the addView below so that both overloads follow the same path;
        // the single-argument one passes no parent.
        final View contentView = inflater.inflate(R.layout.skd30_migration_activity_layout, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return Skd30MigrationActivityLayoutBinding.bind(contentView);
    }

    @NonNull
    public static Skd30MigrationActivityLayoutBinding bind(@NonNull View rootView) {
        int id;
        // On a null lookup the block is left early, and the code after it throws with content's
        // resource name.
        missingId: {
            id = R.id.content;
            LinearLayout content = (LinearLayout) rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }

            // Both the root cast and the child lookup must succeed. A root of another type throws
            // ClassCastException even though content was found.
            return new Skd30MigrationActivityLayoutBinding((LinearLayout) rootView, content);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
