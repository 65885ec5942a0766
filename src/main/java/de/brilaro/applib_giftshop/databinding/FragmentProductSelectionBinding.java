/*
 * Typed view-binding wrapper for fragment_product_selection, giving direct access to its
 * disclaimer text and its item RecyclerView inside a FrameLayout root. inflate creates the tree
 * and delegates to bind, which looks up each required child and builds the wrapper only when all
 * of them exist.
 */
package de.brilaro.applib_giftshop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.applib_giftshop.R;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

/**
 * It implements a wrapper class to enable a direct view access.
 */
public final class FragmentProductSelectionBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final HtmlTextView disclaimer;

    @NonNull
    public final RecyclerView items;

    private FragmentProductSelectionBinding(@NonNull FrameLayout rootView,
                                            @NonNull HtmlTextView disclaimer, @NonNull RecyclerView items) {
        this.rootView = rootView;
        this.disclaimer = disclaimer;
        this.items = items;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProductSelectionBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the parent only supplies layout params. It is attached afterwards
        // on request, and that step requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_product_selection, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentProductSelectionBinding bind(@NonNull View rootView) {
        // Holds the ID currently being looked up, so after a break it names the view that was
        // missing.
        int id;
        // Each missing view leaves this labeled block early, skipping the constructor and reaching
        // the exception below.
        missingId:
        {
            id = R.id.disclaimer;
            HtmlTextView disclaimer = (HtmlTextView) rootView.findViewById(id);
            if (disclaimer == null) {
                break missingId;
            }

            id = R.id.items;
            RecyclerView items = (RecyclerView) rootView.findViewById(id);
            if (items == null) {
                break missingId;
            }

            // The root cast assumes the layout's top element is a FrameLayout.
            return new FragmentProductSelectionBinding((FrameLayout) rootView, disclaimer, items);
        }
        // Turns the numeric ID into its resource name for the message, for example a missing items
        // view reports the items ID name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
