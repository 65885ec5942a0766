/*
 * Binds the photo_selection_section_header layout, a LinearLayout root with a content TextView and
 * a title TextView. The inflate overloads only inflate and optionally attach before calling bind.
 * bind looks up sectionContent before sectionTitle, so if both are absent the error names
 * sectionContent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class PhotoSelectionSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionContent;

  @NonNull
  public final TextView sectionTitle;

  private PhotoSelectionSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sectionContent, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionContent = sectionContent;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSelectionSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSelectionSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed although attaching happens separately below, so the inflater can build
    // layout parameters that suit that parent.
    View root = inflater.inflate(R.layout.photo_selection_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSelectionSectionHeaderBinding bind(@NonNull View rootView) {
    // id holds the id of the view that was not found when the block is left early.
    int id;
    // Each failed lookup breaks out with id already set; if sectionTitle alone is missing, id is
    // R.id.sectionTitle and the constructor is never reached.
    missingId: {
      id = R.id.sectionContent;
      TextView sectionContent = rootView.findViewById(id);
      if (sectionContent == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = rootView.findViewById(id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The root has to be a LinearLayout for this cast to succeed.
      return new PhotoSelectionSectionHeaderBinding((LinearLayout) rootView, sectionContent,
          sectionTitle);
    }
    // Reached only through a break, never after the return inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
