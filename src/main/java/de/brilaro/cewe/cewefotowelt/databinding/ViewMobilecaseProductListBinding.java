/*
 * Binds the view_mobilecase_product_list layout: a FrameLayout root with an included disclaimer
 * layout and a view with ID list. bind finds each in turn and wraps the disclaimer view in its own
 * StartDisclaimerBinding. It throws a NullPointerException naming the first missing ID, and both
 * inflate methods end in bind.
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

public final class ViewMobilecaseProductListBinding
    implements ViewBinding
{

    @NonNull
    private final FrameLayout rootView;

    /**
     * Nested binding for the included disclaimer layout, built by StartDisclaimerBinding.bind from
     * the view with ID disclaimer.
     */
    @NonNull
    public final StartDisclaimerBinding disclaimer;

    /**
     * Typed only as View, so callers must cast it to whatever concrete list type they expect.
     */
    @NonNull
    public final View list;

    private ViewMobilecaseProductListBinding(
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
    public static ViewMobilecaseProductListBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewMobilecaseProductListBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // Inflates without attaching; parent only supplies layout parameters, and the optional
        // addView afterwards needs a non-null parent.
        View root = inflater.inflate( R.layout.view_mobilecase_product_list, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    /**
     * Checks disclaimer before list, so with both missing the message names only disclaimer.
     */
    @NonNull
    public static ViewMobilecaseProductListBinding bind( @NonNull View rootView )
    {
        // Leaving the block early means the view with the ID in id is missing.
        int id;
        missingId: {
            id = R.id.disclaimer;
            View disclaimer = rootView.findViewById( id );
            if ( disclaimer == null )
            {
                break missingId;
            }

            // Runs before list is looked up, so any exception the nested bind throws surfaces
            // ahead of a missing list.
            StartDisclaimerBinding binding_disclaimer = StartDisclaimerBinding.bind( disclaimer );

            id = R.id.list;
            View list = rootView.findViewById( id );
            if ( list == null )
            {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a FrameLayout.
            return new ViewMobilecaseProductListBinding( (FrameLayout) rootView, binding_disclaimer, list );
        }
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
