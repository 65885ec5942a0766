/*
 * View binding for the order-history layout. inflate builds the view tree, then bind looks up the
 * toolbar, empty-state text, list and swipe-refresh views by ID. Lookups run in a fixed order, and
 * bind throws at the first view it cannot find. The root is cast to ConstraintLayout. Fields are
 * set once in the private constructor, so instances come only from inflate or bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * The Managed Binding Object for res/layout/activity_order_history.xml
 */
public final class ActivityOrderHistoryBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar actionBar;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private ActivityOrderHistoryBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final Toolbar actionBar, @NonNull final TextView emptyView,
            @NonNull final RecyclerView recyclerView,
            @NonNull final SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOrderHistoryBinding inflate(@NonNull final LayoutInflater inflater) {
        // Convenience form with no parent, so the root gets no layout parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOrderHistoryBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Always inflates unattached and then adds the view itself when attachToParent is true. In
        // that case parent must be non-null.
        View root = inflater.inflate(R.layout.activity_order_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOrderHistoryBinding bind(@NonNull final View rootView) {
        int viewId;
        // Labeled block: each lookup stores its ID in viewId before searching, so a break leaves
        // viewId holding the first missing ID. For example, if actionBar is found but emptyView is
        // not, the exception names the emptyView ID.
        missingId:
        {
            viewId = R.id.actionBar;
            Toolbar actionBar = rootView.findViewById(viewId);
            if (actionBar == null) {
                break missingId;
            }

            viewId = R.id.emptyView;
            TextView emptyView = rootView.findViewById(viewId);
            if (emptyView == null) {
                break missingId;
            }

            viewId = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(viewId);
            if (recyclerView == null) {
                break missingId;
            }

            viewId = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(viewId);
            if (swipeRefresh == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded. The cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new ActivityOrderHistoryBinding((ConstraintLayout) rootView, actionBar, emptyView,
                    recyclerView, swipeRefresh);
        }
        // getResourceName turns the numeric ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
