/*
 * Binds the view_subproduct_info layout, a RelativeLayout root with three HtmlTextViews for a
 * sub-product's info text, price and title. Both inflate methods end in bind, which looks up the
 * three IDs in turn and returns a holder of final fields. It throws a NullPointerException naming
 * the first ID it cannot find.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewSubproductInfoBinding
    implements ViewBinding
{

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Set by bind from R.id.subproduct_infotext; the lookup casts to HtmlTextView, so the layout
     * must use that class or a subclass.
     */
    @NonNull
    public final HtmlTextView subproductInfotext;

    @NonNull
    public final HtmlTextView subproductPrice;

    @NonNull
    public final HtmlTextView subproductTitle;

    private ViewSubproductInfoBinding(
        @NonNull RelativeLayout rootView,
        @NonNull HtmlTextView subproductInfotext,
        @NonNull HtmlTextView subproductPrice,
        @NonNull HtmlTextView subproductTitle
    )
    {
        this.rootView = rootView;
        this.subproductInfotext = subproductInfotext;
        this.subproductPrice = subproductPrice;
        this.subproductTitle = subproductTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewSubproductInfoBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewSubproductInfoBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // Inflates detached so parent only supplies layout parameters; a true attachToParent adds
        // the root afterwards and then needs a non-null parent.
        View root = inflater.inflate( R.layout.view_subproduct_info, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    /**
     * Checks infotext, then price, then title. If the first two are found and subproduct_title is
     * missing, id is R.id.subproduct_title, and the message ends with that resource name in
     * package:id/subproduct_title form.
     */
    @NonNull
    public static ViewSubproductInfoBinding bind( @NonNull View rootView )
    {
        // Leaving the block early means the view with the ID in id is missing.
        int id;
        missingId: {
            id = R.id.subproduct_infotext;
            HtmlTextView subproductInfotext = rootView.findViewById( id );
            if ( subproductInfotext == null )
            {
                break missingId;
            }

            id = R.id.subproduct_price;
            HtmlTextView subproductPrice = rootView.findViewById( id );
            if ( subproductPrice == null )
            {
                break missingId;
            }

            id = R.id.subproduct_title;
            HtmlTextView subproductTitle = rootView.findViewById( id );
            if ( subproductTitle == null )
            {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
            return new ViewSubproductInfoBinding( (RelativeLayout) rootView, subproductInfotext,
                subproductPrice, subproductTitle );
        }
        // Resolves the numeric ID to its name so the message is readable; it runs only after a
        // lookup has broken out of the block.
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
