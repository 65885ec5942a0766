/*
 * Binds the view_product_info layout: a RelativeLayout root holding a FixedScrollView, several
 * HtmlTextViews, the FrameLayouts and LinearLayouts around them, and an included price disclaimer.
 * Both inflate methods end in bind, which resolves sixteen IDs one after another and stores each
 * as a final field. The price disclaimer is the one child wrapped in a nested
 * StartDisclaimerBinding rather than kept as a raw view. If any ID is absent, bind throws a
 * NullPointerException naming that ID, and no binding is built.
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

import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewProductInfoBinding
    implements ViewBinding
{

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final HtmlTextView categoriesText;

    @NonNull
    public final FrameLayout categoriesTextFrame;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * The scroll container, typed as FixedScrollView so the layout must declare that exact class
     * or a subclass for bind to succeed.
     */
    @NonNull
    public final FixedScrollView contentScrollview;

    @NonNull
    public final HtmlTextView deliveryText;

    @NonNull
    public final FrameLayout deliveryTextFrame;

    @NonNull
    public final FrameLayout footerFrame;

    @NonNull
    public final HtmlTextView mainText;

    @NonNull
    public final FrameLayout mainTextFrame;

    @NonNull
    public final HtmlTextView price;

    /**
     * Nested binding of the included disclaimer, created from the raw view with ID
     * price_disclaimer.
     */
    @NonNull
    public final StartDisclaimerBinding priceDisclaimer;

    /**
     * Exposed as a LinearLayout, so callers can add or remove child views in it directly.
     */
    @NonNull
    public final LinearLayout subproductInfos;

    @NonNull
    public final HtmlTextView subtitle;

    @NonNull
    public final HtmlTextView teaser;

    @NonNull
    public final FrameLayout teaserFrame;

    @NonNull
    public final HtmlTextView title;

    /**
     * Private, so instances only come from bind, which has already checked that every argument is
     * non-null.
     */
    private ViewProductInfoBinding(
        @NonNull RelativeLayout rootView,
        @NonNull HtmlTextView categoriesText,
        @NonNull FrameLayout categoriesTextFrame,
        @NonNull LinearLayout contentLayout,
        @NonNull FixedScrollView contentScrollview,
        @NonNull HtmlTextView deliveryText,
        @NonNull FrameLayout deliveryTextFrame,
        @NonNull FrameLayout footerFrame,
        @NonNull HtmlTextView mainText,
        @NonNull FrameLayout mainTextFrame,
        @NonNull HtmlTextView price,
        @NonNull StartDisclaimerBinding priceDisclaimer,
        @NonNull LinearLayout subproductInfos,
        @NonNull HtmlTextView subtitle,
        @NonNull HtmlTextView teaser,
        @NonNull FrameLayout teaserFrame,
        @NonNull HtmlTextView title
    )
    {
        this.rootView = rootView;
        this.categoriesText = categoriesText;
        this.categoriesTextFrame = categoriesTextFrame;
        this.contentLayout = contentLayout;
        this.contentScrollview = contentScrollview;
        this.deliveryText = deliveryText;
        this.deliveryTextFrame = deliveryTextFrame;
        this.footerFrame = footerFrame;
        this.mainText = mainText;
        this.mainTextFrame = mainTextFrame;
        this.price = price;
        this.priceDisclaimer = priceDisclaimer;
        this.subproductInfos = subproductInfos;
        this.subtitle = subtitle;
        this.teaser = teaser;
        this.teaserFrame = teaserFrame;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewProductInfoBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ViewProductInfoBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        // The parent only sizes the root's layout parameters here; when attachToParent is true the
        // root is added below, which needs a non-null parent.
        View root = inflater.inflate( R.layout.view_product_info, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    /**
     * Each lookup searches the whole tree under rootView, so a text view and its frame are found
     * by ID alone, wherever they sit in the tree. Only one view per ID is returned. Assigning a
     * lookup to a typed local casts the result, so a view of the wrong class throws
     * ClassCastException instead of reaching the missing-ID path.
     */
    @NonNull
    public static ViewProductInfoBinding bind( @NonNull View rootView )
    {
        // Leaving the block early means the view with the ID in id is missing.
        int id;
        missingId: {
            // Lookups run in field order and stop at the first gap. If the first ten IDs through
            // price are found but price_disclaimer is not, id holds R.id.price_disclaimer and the
            // remaining six IDs are never checked.
            id = R.id.categories_text;
            HtmlTextView categoriesText = rootView.findViewById( id );
            if ( categoriesText == null )
            {
                break missingId;
            }

            id = R.id.categories_text_frame;
            FrameLayout categoriesTextFrame = rootView.findViewById( id );
            if ( categoriesTextFrame == null )
            {
                break missingId;
            }

            id = R.id.content_layout;
            LinearLayout contentLayout = rootView.findViewById( id );
            if ( contentLayout == null )
            {
                break missingId;
            }

            id = R.id.content_scrollview;
            FixedScrollView contentScrollview = rootView.findViewById( id );
            if ( contentScrollview == null )
            {
                break missingId;
            }

            id = R.id.delivery_text;
            HtmlTextView deliveryText = rootView.findViewById( id );
            if ( deliveryText == null )
            {
                break missingId;
            }

            id = R.id.delivery_text_frame;
            FrameLayout deliveryTextFrame = rootView.findViewById( id );
            if ( deliveryTextFrame == null )
            {
                break missingId;
            }

            id = R.id.footer_frame;
            FrameLayout footerFrame = rootView.findViewById( id );
            if ( footerFrame == null )
            {
                break missingId;
            }

            id = R.id.main_text;
            HtmlTextView mainText = rootView.findViewById( id );
            if ( mainText == null )
            {
                break missingId;
            }

            id = R.id.main_text_frame;
            FrameLayout mainTextFrame = rootView.findViewById( id );
            if ( mainTextFrame == null )
            {
                break missingId;
            }

            id = R.id.price;
            HtmlTextView price = rootView.findViewById( id );
            if ( price == null )
            {
                break missingId;
            }

            id = R.id.price_disclaimer;
            // Found as a plain View because it is the root of an included layout, not one of this
            // layout's own widget classes.
            View priceDisclaimer = rootView.findViewById( id );
            if ( priceDisclaimer == null )
            {
                break missingId;
            }

            // Runs before subproduct_infos and the later IDs are checked, so an exception from the
            // nested bind surfaces ahead of any of those being missing.
            StartDisclaimerBinding binding_priceDisclaimer = StartDisclaimerBinding.bind( priceDisclaimer );

            id = R.id.subproduct_infos;
            LinearLayout subproductInfos = rootView.findViewById( id );
            if ( subproductInfos == null )
            {
                break missingId;
            }

            id = R.id.subtitle;
            HtmlTextView subtitle = rootView.findViewById( id );
            if ( subtitle == null )
            {
                break missingId;
            }

            id = R.id.teaser;
            HtmlTextView teaser = rootView.findViewById( id );
            if ( teaser == null )
            {
                break missingId;
            }

            id = R.id.teaser_frame;
            FrameLayout teaserFrame = rootView.findViewById( id );
            if ( teaserFrame == null )
            {
                break missingId;
            }

            id = R.id.title;
            HtmlTextView title = rootView.findViewById( id );
            if ( title == null )
            {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout; the
            // argument order must match the constructor's seventeen parameters.
            return new ViewProductInfoBinding( (RelativeLayout) rootView, categoriesText,
                categoriesTextFrame, contentLayout, contentScrollview, deliveryText,
                deliveryTextFrame, footerFrame, mainText, mainTextFrame, price,
                binding_priceDisclaimer, subproductInfos, subtitle, teaser, teaserFrame, title );
        }
        // Reached only by a break, so id names the view whose lookup just returned null.
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
