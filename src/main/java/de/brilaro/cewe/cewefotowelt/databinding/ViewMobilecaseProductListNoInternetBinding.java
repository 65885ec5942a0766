/*
 * Wraps the view_mobilecase_product_list_no_internet layout, whose root is a MaskedFrameLayout
 * with no child views tracked by the binding. Both inflate methods produce the root and hand it to
 * bind, which rejects null and casts it.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewMobilecaseProductListNoInternetBinding
    implements ViewBinding
{

    @NonNull
    private final MaskedFrameLayout rootView;

    private ViewMobilecaseProductListNoInternetBinding( @NonNull MaskedFrameLayout rootView )
    {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public MaskedFrameLayout getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewMobilecaseProductListNoInternetBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewMobilecaseProductListNoInternetBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // attachToParent is passed to the inflater as false so the parent only supplies layout
        // parameters; adding happens below, and parent must then not be null.
        View root = inflater.inflate( R.layout.view_mobilecase_product_list_no_internet, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    @NonNull
    public static ViewMobilecaseProductListNoInternetBinding bind( @NonNull View rootView )
    {
        // Enforces the NonNull annotation at run time, failing with the parameter name as message.
        if ( rootView == null )
        {
            throw new NullPointerException( "rootView" );
        }

        // A root of any other type makes this cast throw ClassCastException.
        return new ViewMobilecaseProductListNoInternetBinding( (MaskedFrameLayout) rootView );
    }
}
