/*
 * Binds the view_teaser_footer_button layout: a RelativeLayout root holding two LinearLayouts, a
 * FrameLayout and an HtmlTextView for the footer description. Both inflate methods end in bind,
 * which finds the four views in a fixed order. If all are present it returns a holder whose fields
 * are final; otherwise it throws a NullPointerException naming the first missing ID.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewTeaserFooterButtonBinding
    implements ViewBinding
{

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Looked up by R.id.footer_button_layout and exposed as a LinearLayout, so callers can add
     * child views to it.
     */
    @NonNull
    public final LinearLayout footerButtonLayout;

    /**
     * Looked up by R.id.footer_button_layoutframe; its relation to footerButtonLayout is not
     * checked by bind, which finds each view independently by ID.
     */
    @NonNull
    public final FrameLayout footerButtonLayoutframe;

    /**
     * Typed HtmlTextView, so the view with ID footer_description must be that class or a subclass,
     * or bind throws ClassCastException.
     */
    @NonNull
    public final HtmlTextView footerDescription;

    /**
     * Field name follows the resource ID view_gen_teaser_footer_description_container converted to
     * camel case.
     */
    @NonNull
    public final LinearLayout viewGenTeaserFooterDescriptionContainer;

    private ViewTeaserFooterButtonBinding(
        @NonNull RelativeLayout rootView,
        @NonNull LinearLayout footerButtonLayout,
        @NonNull FrameLayout footerButtonLayoutframe,
        @NonNull HtmlTextView footerDescription,
        @NonNull LinearLayout viewGenTeaserFooterDescriptionContainer
    )
    {
        this.rootView = rootView;
        this.footerButtonLayout = footerButtonLayout;
        this.footerButtonLayoutframe = footerButtonLayoutframe;
        this.footerDescription = footerDescription;
        this.viewGenTeaserFooterDescriptionContainer = viewGenTeaserFooterDescriptionContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewTeaserFooterButtonBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewTeaserFooterButtonBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // Inflates with attachToParent false so parent only shapes layout parameters; the addView
        // below runs only when requested and throws if parent is null.
        View root = inflater.inflate( R.layout.view_teaser_footer_button, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    /**
     * Every lookup searches the tree under rootView. Because id is reassigned before each one, it
     * always names the lookup that was in progress when the block was left.
     */
    @NonNull
    public static ViewTeaserFooterButtonBinding bind( @NonNull View rootView )
    {
        // Leaving the block early means the view with the ID in id is missing.
        int id;
        missingId: {
            id = R.id.footer_button_layout;
            LinearLayout footerButtonLayout = rootView.findViewById( id );
            if ( footerButtonLayout == null )
            {
                break missingId;
            }

            id = R.id.footer_button_layoutframe;
            FrameLayout footerButtonLayoutframe = rootView.findViewById( id );
            if ( footerButtonLayoutframe == null )
            {
                break missingId;
            }

            id = R.id.footer_description;
            HtmlTextView footerDescription = rootView.findViewById( id );
            if ( footerDescription == null )
            {
                break missingId;
            }

            // Last lookup; if the three before it succeed and this one fails, the message names
            // view_gen_teaser_footer_description_container.
            id = R.id.view_gen_teaser_footer_description_container;
            LinearLayout viewGenTeaserFooterDescriptionContainer = rootView.findViewById( id );
            if ( viewGenTeaserFooterDescriptionContainer == null )
            {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
            return new ViewTeaserFooterButtonBinding( (RelativeLayout) rootView, footerButtonLayout,
                footerButtonLayoutframe, footerDescription,
                viewGenTeaserFooterDescriptionContainer );
        }
        // Builds the message from the resource name of the missing ID, such as
        // package:id/footer_description when that lookup failed.
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
