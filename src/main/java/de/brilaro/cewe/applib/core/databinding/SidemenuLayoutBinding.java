/*
 * Binds the side menu layout, whose root is a LinearLayoutCompat holding a close button, a header,
 * a partner logo view and a RecyclerView. The inflate overloads create the layout and hand it to
 * bind. bind searches for four children by id and takes the fifth field from the root itself. Any
 * missing child stops binding with an exception that names its id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.info.ViewPartner;

/**
 * A Binding for the Layout.
 */
public final class SidemenuLayoutBinding implements ViewBinding {
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatImageView sidemenuCloseButton;

    @NonNull
    public final LinearLayoutCompat sidemenuHeader;

    /**
     * This is the same object as rootView, since bind assigns the root to this field without a
     * lookup.
     */
    @NonNull
    public final LinearLayoutCompat sidemenuLayout;

    @NonNull
    public final ViewPartner sidemenuPartnerLogo;

    @NonNull
    public final RecyclerView sidemenuRecycler;

    private SidemenuLayoutBinding(
        LinearLayoutCompat rootView,
        @NonNull AppCompatImageView sidemenuCloseButton,
        @NonNull LinearLayoutCompat sidemenuHeader,
        @NonNull LinearLayoutCompat sidemenuLayout,
        @NonNull ViewPartner sidemenuPartnerLogo,
        @NonNull RecyclerView sidemenuRecycler
    ) {
        this.rootView = rootView;
        this.sidemenuCloseButton = sidemenuCloseButton;
        this.sidemenuHeader = sidemenuHeader;
        this.sidemenuLayout = sidemenuLayout;
        this.sidemenuPartnerLogo = sidemenuPartnerLogo;
        this.sidemenuRecycler = sidemenuRecycler;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SidemenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SidemenuLayoutBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The parent is passed only for layout params. The view is added to it below when
        // attachToParent is true, which then requires a non-null parent.
        final View contentView = inflater.inflate(R.layout.sidemenu_layout, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SidemenuLayoutBinding.bind(contentView);
    }

    @NonNull
    public static SidemenuLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups proceed close button, header, partner logo, recycler. id always names the lookup
        // in progress, so a break reports the first missing view.
        missingId: {
            id = R.id.sidemenu_close_button;
            AppCompatImageView sidemenuCloseButton = (AppCompatImageView) rootView.findViewById(id);
            if (sidemenuCloseButton == null) {
                break missingId;
            }

            id = R.id.sidemenu_header;
            LinearLayoutCompat sidemenuHeader = (LinearLayoutCompat) rootView.findViewById(id);
            if (sidemenuHeader == null) {
                break missingId;
            }

            // No id is assigned here because this field is the root and cannot be missing. A root
            // of another type already throws ClassCastException at this cast, before the partner
            // logo and recycler are looked up.
            LinearLayoutCompat sidemenuLayout = (LinearLayoutCompat) rootView;

            id = R.id.sidemenu_partner_logo;
            ViewPartner sidemenuPartnerLogo = (ViewPartner) rootView.findViewById(id);
            if (sidemenuPartnerLogo == null) {
                break missingId;
            }

            id = R.id.sidemenu_recycler;
            RecyclerView sidemenuRecycler = (RecyclerView) rootView.findViewById(id);
            if (sidemenuRecycler == null) {
                break missingId;
            }

            return new SidemenuLayoutBinding(
                (LinearLayoutCompat) rootView,
                sidemenuCloseButton,
                sidemenuHeader,
                sidemenuLayout,
                sidemenuPartnerLogo,
                sidemenuRecycler
            );
        }
        // Only reached by a break, so id holds the first missing child's id; the lookup turns it
        // into a resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
