/*
 * Wraps an inflated view_mobilecase_category layout whose root is itself a ViewTileArticle, so the
 * binding has no child fields and getRoot is its only view. Both inflate methods end in bind,
 * which only null-checks and casts the root.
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

public final class ViewMobilecaseCategoryBinding
    implements ViewBinding
{

    @NonNull
    private final ViewTileArticle rootView;

    private ViewMobilecaseCategoryBinding( @NonNull ViewTileArticle rootView )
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
    public static ViewMobilecaseCategoryBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewMobilecaseCategoryBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // Passing parent with attachToParent false lets the parent shape the layout parameters
        // without adding the view; the addView below does that only when asked, and a null parent
        // there throws.
        View root = inflater.inflate( R.layout.view_mobilecase_category, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    @NonNull
    public static ViewMobilecaseCategoryBinding bind( @NonNull View rootView )
    {
        if ( rootView == null )
        {
            throw new NullPointerException( "rootView" );
        }

        // A root of any other type makes this cast throw ClassCastException.
        return new ViewMobilecaseCategoryBinding( (ViewTileArticle) rootView );
    }
}
