/*
 * Binds the view_mobilecase_variant_list layout: a FrameLayout root with an included disclaimer
 * layout and a view with ID list. bind finds the disclaimer first and wraps it in a
 * StartDisclaimerBinding, then finds list. A missing view ends in a NullPointerException naming
 * its ID, and both inflate methods end in bind.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;

public final class ViewMobilecaseVariantListBinding
    implements ViewBinding
{

    @NonNull
    private final FrameLayout rootView;

    /**
     * Nested binding for the included disclaimer, so its own children are reached through this
     * field rather than looked up again.
     */
    @NonNull
    public final StartDisclaimerBinding disclaimer;

    /**
     * Kept as a plain View; callers cast it to the concrete list class they need.
     */
    @NonNull
    public final View list;

    private ViewMobilecaseVariantListBinding(
        @NonNull FrameLayout rootView,
        @NonNull StartDisclaimerBinding disclaimer,
        @NonNull View list
    )
    {
        this.rootView = rootView;
        this.disclaimer = disclaimer;
        this.list = list;
    }

    @Override
    @NonNull
    public FrameLayout getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewMobilecaseVariantListBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewMobilecaseVariantListBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // Inflating with attachToParent false and adding afterwards gives the same result as
        // attaching directly, but a true flag with a null parent throws in addView.
        View root = inflater.inflate( R.layout.view_mobilecase_variant_list, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    @NonNull
    public static ViewMobilecaseVariantListBinding bind( @NonNull View rootView )
    {
        // Leaving the block early means the view with the ID in id is missing.
        int id;
        // The disclaimer lookup comes first, so if both views are missing the message names
        // disclaimer.
        missingId: {
            id = R.id.disclaimer;
            View disclaimer = rootView.findViewById( id );
            if ( disclaimer == null )
            {
                break missingId;
            }

            // Called before list is checked, so an exception from the nested bind wins over a
            // missing list.
            StartDisclaimerBinding binding_disclaimer = StartDisclaimerBinding.bind( disclaimer );

            id = R.id.list;
            View list = rootView.findViewById( id );
            if ( list == null )
            {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a FrameLayout.
            return new ViewMobilecaseVariantListBinding(
                (FrameLayout) rootView,
                binding_disclaimer,
                list
            );
        }
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
