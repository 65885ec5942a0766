/*
 * Binds the ds_photo_selection layout into a holder of final references: a RelativeLayout root
 * holding a RecyclerView, a SwipeRefreshLayout, a FastScrollView, a LoadingView, a SelectionBar
 * and a LinearLayout. Both inflate overloads create the view tree and pass it to bind. bind can
 * also be called on a tree inflated elsewhere, as long as that tree has all six IDs. A missing ID
 * produces a NullPointerException naming the first one found missing.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBar;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;
import de.brilaro.cewe.applib.core.ui.views.filepicker.FastScrollView;

public final class DsPhotoSelectionBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final LinearLayout emptyView;

    public final FastScrollView fastScrollView;

    public final LoadingView loadingView;

    public final RecyclerView recyclerView;

    public final SelectionBar selectionBar;

    public final SwipeRefreshLayout swipeRefresh;

    private DsPhotoSelectionBinding(RelativeLayout rootView, LinearLayout emptyView,
            FastScrollView fastScrollView, LoadingView loadingView, RecyclerView recyclerView,
            SelectionBar selectionBar, SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.fastScrollView = fastScrollView;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.selectionBar = selectionBar;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DsPhotoSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload: with no parent, no layout params are derived from a container and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DsPhotoSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ds_photo_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DsPhotoSelectionBinding bind(@NonNull View rootView) {
        int id;
        // Lookups match an ID anywhere under the root, so the nesting the layout uses does not
        // matter; only presence and type do. findViewById's result is cast to the declared type. A
        // view with the right ID but an unrelated class therefore fails with a ClassCastException
        // rather than the missing-view error.
        missingId: {
            id = R.id.emptyView;
            LinearLayout emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.fastScrollView;
            FastScrollView fastScrollView = rootView.findViewById(id);
            if (fastScrollView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            LoadingView loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.selectionBar;
            SelectionBar selectionBar = rootView.findViewById(id);
            if (selectionBar == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // All six checks passed here, so none of the public fields can be null. A root that is
            // not a RelativeLayout still fails on the cast.
            return new DsPhotoSelectionBinding((RelativeLayout) rootView, emptyView, fastScrollView,
                    loadingView, recyclerView, selectionBar, swipeRefresh);
        }
        // Example: if loadingView is missing, id was set to R.id.loadingView just before its null
        // check. The message then ends with that ID's resource name, and recyclerView,
        // selectionBar and swipeRefresh are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
