/*
 * Holds typed references to the views of the project_list layout, whose root is a RelativeLayout.
 * The inflate overloads create the tree and pass it to bind. bind checks six child IDs in order
 * and builds the binding only when all of them exist, otherwise it throws a NullPointerException
 * naming the first one missing.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LinedTextView;

public final class ProjectListBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView listRecycler;

    @NonNull
    public final LinedTextView localProjects;

    @NonNull
    public final LinedTextView onlineProjects;

    @NonNull
    public final LinearLayout optionsFrame;

    @NonNull
    public final FrameLayout optionsRefFrame;

    @NonNull
    public final View separator;

    /**
     * Private; bind is the only caller and has already confirmed that every argument is non-null.
     */
    private ProjectListBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView listRecycler,
            @NonNull LinedTextView localProjects, @NonNull LinedTextView onlineProjects,
            @NonNull LinearLayout optionsFrame, @NonNull FrameLayout optionsRefFrame,
            @NonNull View separator) {
        this.rootView = rootView;
        this.listRecycler = listRecycler;
        this.localProjects = localProjects;
        this.onlineProjects = onlineProjects;
        this.optionsFrame = optionsFrame;
        this.optionsRefFrame = optionsRefFrame;
        this.separator = separator;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProjectListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches, because false is passed, so root is the layout's own top view;
     * when attachToParent is true it is added by addView, which requires a non-null parent.
     */
    @NonNull
    public static ProjectListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.project_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches rootView and its descendants for each ID and fails as soon as one lookup returns
     * null.
     */
    @NonNull
    public static ProjectListBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labelled block skips the return and falls through to the throw,
        // with id holding the ID that was not found. If both the separator and the recycler are
        // missing, list_recycler is the one reported because it is checked first.
        missingId: {
            id = R.id.list_recycler;
            RecyclerView listRecycler = rootView.findViewById(id);
            if (listRecycler == null) {
                break missingId;
            }

            id = R.id.local_projects;
            LinedTextView localProjects = rootView.findViewById(id);
            if (localProjects == null) {
                break missingId;
            }

            id = R.id.online_projects;
            LinedTextView onlineProjects = rootView.findViewById(id);
            if (onlineProjects == null) {
                break missingId;
            }

            id = R.id.options_frame;
            LinearLayout optionsFrame = rootView.findViewById(id);
            if (optionsFrame == null) {
                break missingId;
            }

            id = R.id.options_ref_frame;
            FrameLayout optionsRefFrame = rootView.findViewById(id);
            if (optionsRefFrame == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = rootView.findViewById(id);
            if (separator == null) {
                break missingId;
            }

            // Requires the root to be a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new ProjectListBinding((RelativeLayout) rootView, listRecycler, localProjects,
                    onlineProjects, optionsFrame, optionsRefFrame, separator);
        }
        // Reports the first missing view by its full resource name rather than its integer value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
