/*
 * Binds a side menu item's icon and text views. inflate adds the item layout's views straight into
 * the given parent and binds starting from that parent, so getRoot returns the parent rather than
 * the item's own root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

/**
 * A Binding for the Layout.
 */
public final class SidemenuItemBinding implements ViewBinding {
    /**
     * Whatever view bind searched from; after inflate, this is the parent container.
     */
    private final View rootView;

    @NonNull
    public final AppCompatImageView sidemenuItemIcon;

    @NonNull
    public final AppCompatTextView sidemenuItemText;

    private SidemenuItemBinding(
        View rootView,
        @NonNull AppCompatImageView sidemenuItemIcon,
        @NonNull AppCompatTextView sidemenuItemText
    ) {
        this.rootView = rootView;
        this.sidemenuItemIcon = sidemenuItemIcon;
        this.sidemenuItemText = sidemenuItemText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SidemenuItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Checked explicitly because the layout is attached into parent, and parent also becomes
        // the root for bind.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.sidemenu_item, parent);
        return SidemenuItemBinding.bind(parent);
    }

    @NonNull
    public static SidemenuItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Both ids must resolve under rootView. A missing one breaks out with id set to it,
            // and the code after the block turns it into a readable resource name for the
            // exception.
            id = R.id.sidemenu_item_icon;
            AppCompatImageView sidemenuItemIcon = (AppCompatImageView) rootView.findViewById(id);
            if (sidemenuItemIcon == null) {
                break missingId;
            }

            id = R.id.sidemenu_item_text;
            AppCompatTextView sidemenuItemText = (AppCompatTextView) rootView.findViewById(id);
            if (sidemenuItemText == null) {
                break missingId;
            }

            return new SidemenuItemBinding(rootView, sidemenuItemIcon, sidemenuItemText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
