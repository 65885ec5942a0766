/*
 * Binds the fileselection_layout, whose views are added straight into a caller-supplied parent
 * rather than under a root of their own. inflate therefore attaches the layout to parent and then
 * binds parent itself, so getRoot returns that parent and the LoadingFrame is searched for among
 * its descendants.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;

import java.util.Objects;

public final class FileselectionLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LoadingFrame fileselectionLoadingframe;

  private FileselectionLayoutBinding(@NonNull View rootView,
      @NonNull LoadingFrame fileselectionLoadingframe) {
    this.rootView = rootView;
    this.fileselectionLoadingframe = fileselectionLoadingframe;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FileselectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked up front because parent is both the attach target and the view bound below; a null
    // fails here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.fileselection_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static FileselectionLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.fileselection_loadingframe;
      LoadingFrame fileselectionLoadingframe = rootView.findViewById(id);
      if (fileselectionLoadingframe == null) {
        break missingId;
      }

      // No cast is applied, so any View works as root as long as it contains the LoadingFrame.
      return new FileselectionLayoutBinding(rootView, fileselectionLoadingframe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
