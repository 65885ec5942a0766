/*
 * Binds the fileselection_sources layout. inflate builds a FrameLayout-rooted tree, bind finds the
 * ListView of sources in it, and the holder returns both. The no-parent overload passes null and
 * false, so the root is created without parent layout params and stays detached.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FileselectionSourcesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView fileselectionSourcesList;

  private FileselectionSourcesBinding(@NonNull FrameLayout rootView,
      @NonNull ListView fileselectionSourcesList) {
    this.rootView = rootView;
    this.fileselectionSourcesList = fileselectionSourcesList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileselectionSourcesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileselectionSourcesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fileselection_sources, parent, false);
    // When attachToParent is true and parent is null, addView is called on null and throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileselectionSourcesBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The labelled block exits early on a missing ListView, leaving id set for the error message
    // after it.
    missingId: {
      id = R.id.fileselection_sources_list;
      ListView fileselectionSourcesList = rootView.findViewById(id);
      if (fileselectionSourcesList == null) {
        break missingId;
      }

      // The FrameLayout cast comes only after the lookup; a root of another type throws
      // ClassCastException.
      return new FileselectionSourcesBinding((FrameLayout) rootView, fileselectionSourcesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
