/*
 * Wraps an inflated view_mobilecase_variant layout whose root is a ViewTileArticle, with no child
 * views looked up. Both inflate methods lead to bind, which null-checks and casts the root and
 * keeps it as the only field.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;

public final class ViewMobilecaseVariantBinding
    implements ViewBinding
{

    @NonNull
    private final ViewTileArticle rootView;

    private ViewMobilecaseVariantBinding( @NonNull ViewTileArticle rootView )
    {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ViewTileArticle getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewMobilecaseVariantBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewMobilecaseVariantBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // The parent only sizes the root's layout parameters here; attaching is done separately
        // below and throws if parent is null.
        View root = inflater.inflate( R.layout.view_mobilecase_variant, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    @NonNull
    public static ViewMobilecaseVariantBinding bind( @NonNull View rootView )
    {
        // A null root fails here with the message rootView rather than later at the cast.
        if ( rootView == null )
        {
            throw new NullPointerException( "rootView" );
        }

        // The cast throws ClassCastException if the layout's root is not a ViewTileArticle.
        return new ViewMobilecaseVariantBinding( (ViewTileArticle) rootView );
    }
}
