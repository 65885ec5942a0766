/*
 * View binding for the photo-selection album layout under a RelativeLayout root. inflate builds
 * the tree and passes it to bind. bind resolves eight child views by ID in a fixed order: bar
 * container, empty view, fast scroller, loading view, list, reduction bar, selection bar and swipe
 * refresh. The first null lookup aborts with a NullPointerException that names the missing ID.
 * Several of these views are app-specific types (FastScrollView, LoadingView,
 * MaicImageReductionBar, SelectionBar), so each found view must also be of the declared class.
 * Fields are assigned once in the private constructor.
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
import de.brilaro.cewe.applib.core.maic.views.detail.MaicImageReductionBar;
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBar;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;
import de.brilaro.cewe.applib.core.ui.views.filepicker.FastScrollView;

/**
 * The Managed Binding Object for res/layout/album_content_photo_selection.xml
 */
public final class AlbumContentPhotoSelectionBinding implements ViewBinding {

    /**
     * Unlike rootView, every public field here is a child found by ID, not the root itself.
     */
    @NonNull
    public final LinearLayout barContainer;

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Here the empty view is a LinearLayout, so code that expects a TextView from another binding
     * cannot reuse this field.
     */
    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final FastScrollView fastScrollView;

    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaicImageReductionBar reductionBar;

    @NonNull
    public final SelectionBar selectionBar;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private AlbumContentPhotoSelectionBinding(@NonNull final RelativeLayout rootView,
            @NonNull final LinearLayout barContainer, @NonNull final LinearLayout emptyView,
            @NonNull final FastScrollView fastScrollView,
            @NonNull final LoadingView loadingView, @NonNull final RecyclerView recyclerView,
            @NonNull final MaicImageReductionBar reductionBar,
            @NonNull final SelectionBar selectionBar,
            @NonNull final SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.barContainer = barContainer;
        this.emptyView = emptyView;
        this.fastScrollView = fastScrollView;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.reductionBar = reductionBar;
        this.selectionBar = selectionBar;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumContentPhotoSelectionBinding inflate(@NonNull final LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlbumContentPhotoSelectionBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated without attaching. A true attachToParent then adds the root to parent, so
        // parent must be given in that case.
        View root = inflater.inflate(R.layout.album_content_photo_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlbumContentPhotoSelectionBinding bind(@NonNull final View rootView) {
        int viewId;
        // Lookups run in the order listed, each setting viewId first. A break therefore reports
        // the earliest missing view. For example, if barContainer and emptyView are present but
        // fastScrollView is absent, the error names the fastScrollView ID, and the later five are
        // never searched.
        missingId:
        {
            viewId = R.id.barContainer;
            LinearLayout barContainer = rootView.findViewById(viewId);
            if (barContainer == null) {
                break missingId;
            }

            viewId = R.id.emptyView;
            LinearLayout emptyView = rootView.findViewById(viewId);
            if (emptyView == null) {
                break missingId;
            }

            viewId = R.id.fastScrollView;
            FastScrollView fastScrollView = rootView.findViewById(viewId);
            if (fastScrollView == null) {
                break missingId;
            }

            viewId = R.id.loadingView;
            LoadingView loadingView = rootView.findViewById(viewId);
            if (loadingView == null) {
                break missingId;
            }

            viewId = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(viewId);
            if (recyclerView == null) {
                break missingId;
            }

            viewId = R.id.reductionBar;
            // The result is assigned to the declared class, so a view with this ID but a different
            // class fails with ClassCastException rather than the missing-view error.
            MaicImageReductionBar reductionBar = rootView.findViewById(viewId);
            if (reductionBar == null) {
                break missingId;
            }

            viewId = R.id.selectionBar;
            SelectionBar selectionBar = rootView.findViewById(viewId);
            if (selectionBar == null) {
                break missingId;
            }

            viewId = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(viewId);
            if (swipeRefresh == null) {
                break missingId;
            }

            // Only reached when all eight views were found. The root must be a RelativeLayout for
            // the cast to succeed.
            return new AlbumContentPhotoSelectionBinding((RelativeLayout) rootView, barContainer, emptyView, fastScrollView, loadingView, recyclerView, reductionBar, selectionBar, swipeRefresh);
        }
        // The numeric ID from the failed step is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
