/*
 * Typed view-binding wrapper for fragment_photo_selection, where the inflated root is itself the
 * ViewNewFileSelection. inflate builds the view tree and hands it to bind, which casts the root
 * and wraps it.
 */
package de.brilaro.applib_giftshop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.applib_giftshop.R;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;

/**
 * It implements a wrapper class to enable a direct view access.
 */
public final class FragmentPhotoSelectionBinding {
    @NonNull
    private final ViewNewFileSelection rootView;

    @NonNull
    public final ViewNewFileSelection fileselection;

    private FragmentPhotoSelectionBinding(
            @NonNull ViewNewFileSelection rootView,
            @NonNull ViewNewFileSelection fileselection) {
        this.rootView = rootView;
        this.fileselection = fileselection;
    }

    @NonNull
    public static FragmentPhotoSelectionBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the parent only supplies layout params. The view
        // is added manually when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_photo_selection, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPhotoSelectionBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a ViewNewFileSelection fails here with a ClassCastException.
        ViewNewFileSelection fileselection = (ViewNewFileSelection) rootView;

        return new FragmentPhotoSelectionBinding((ViewNewFileSelection) rootView, fileselection);
    }
}
