/*
 * Binds the view_teaser_header layout, whose root is a ViewResourceImage that also serves as the
 * header image, plus an ImageView for a partner logo. Both inflate methods end in bind. bind
 * reuses the root for the header image field, then looks up the logo by ID and throws a
 * NullPointerException naming that ID if it is absent.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class ViewTeaserHeaderBinding
    implements ViewBinding
{

    @NonNull
    private final ViewResourceImage rootView;

    /**
     * Refers to the same object as rootView, because bind assigns the cast root to both.
     */
    @NonNull
    public final ViewResourceImage viewTeaserHeaderImage;

    /**
     * The only child looked up by ID; its absence is the only missing-ID failure bind can report.
     */
    @NonNull
    public final ImageView viewTeaserHeaderImagePartnerLogo;

    private ViewTeaserHeaderBinding(
        @NonNull ViewResourceImage rootView,
        @NonNull ViewResourceImage viewTeaserHeaderImage,
        @NonNull ImageView viewTeaserHeaderImagePartnerLogo
    )
    {
        this.rootView = rootView;
        this.viewTeaserHeaderImage = viewTeaserHeaderImage;
        this.viewTeaserHeaderImagePartnerLogo = viewTeaserHeaderImagePartnerLogo;
    }

    @Override
    @NonNull
    public ViewResourceImage getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewTeaserHeaderBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewTeaserHeaderBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // The parent only supplies layout parameters here; a true attachToParent adds the root
        // below and then requires a non-null parent.
        View root = inflater.inflate( R.layout.view_teaser_header, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    /**
     * The root is cast before any lookup, so a root of the wrong type fails with
     * ClassCastException before the logo is checked.
     */
    @NonNull
    public static ViewTeaserHeaderBinding bind( @NonNull View rootView )
    {
        // The root view itself is the header image.
        ViewResourceImage viewTeaserHeaderImage = (ViewResourceImage) rootView;

        // Holds the ID being looked up so the failure message can name it.
        int id;
        missingId: {
            id = R.id.view_teaser_header_image_partner_logo;
            // Searches the subtree of the root image view, so the logo must be one of its
            // descendants.
            ImageView viewTeaserHeaderImagePartnerLogo = rootView.findViewById( id );
            if ( viewTeaserHeaderImagePartnerLogo == null )
            {
                break missingId;
            }

            // Passes the same view twice, once as root and once as header image.
            return new ViewTeaserHeaderBinding( (ViewResourceImage) rootView, viewTeaserHeaderImage,
                viewTeaserHeaderImagePartnerLogo );
        }
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
