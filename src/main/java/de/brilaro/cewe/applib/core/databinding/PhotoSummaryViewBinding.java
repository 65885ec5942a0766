/*
 * Binds the photo_summary_view layout, a LinearLayoutCompat root holding an edit button image, a
 * preview image, a title text and one element typed only as View. inflate inflates the layout and
 * delegates to bind. bind checks the four ids in declaration order and either returns a binding
 * with every field set or throws an exception that names the first id it could not resolve.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class PhotoSummaryViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView photoSummaryEditbutton;

  @NonNull
  public final AppCompatImageView photoSummaryPreview;

  /**
   * Typed only as View, so any widget with this id satisfies bind, and callers must cast it before
   * using type-specific methods.
   */
  @NonNull
  public final View photoSummaryText;

  @NonNull
  public final AppCompatTextView photoSummaryTitle;

  private PhotoSummaryViewBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView photoSummaryEditbutton,
      @NonNull AppCompatImageView photoSummaryPreview, @NonNull View photoSummaryText,
      @NonNull AppCompatTextView photoSummaryTitle) {
    this.rootView = rootView;
    this.photoSummaryEditbutton = photoSummaryEditbutton;
    this.photoSummaryPreview = photoSummaryPreview;
    this.photoSummaryText = photoSummaryText;
    this.photoSummaryTitle = photoSummaryTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSummaryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSummaryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then adding explicitly means the two-argument overload never
    // attaches, since it passes a null parent and false.
    View root = inflater.inflate(R.layout.photo_summary_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSummaryViewBinding bind(@NonNull View rootView) {
    // id holds the id of the view that was not found when the block is left early.
    int id;
    // The order of lookups decides which id is reported when several are missing: with both the
    // preview and the title absent, the message names photo_summary_preview.
    missingId: {
      id = R.id.photo_summary_editbutton;
      AppCompatImageView photoSummaryEditbutton = rootView.findViewById(id);
      if (photoSummaryEditbutton == null) {
        break missingId;
      }

      id = R.id.photo_summary_preview;
      AppCompatImageView photoSummaryPreview = rootView.findViewById(id);
      if (photoSummaryPreview == null) {
        break missingId;
      }

      id = R.id.photo_summary_text;
      // The result needs no cast, so this lookup fails only when the id is absent, not when the
      // widget type changes.
      View photoSummaryText = rootView.findViewById(id);
      if (photoSummaryText == null) {
        break missingId;
      }

      id = R.id.photo_summary_title;
      AppCompatTextView photoSummaryTitle = rootView.findViewById(id);
      if (photoSummaryTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat makes this cast throw ClassCastException.
      return new PhotoSummaryViewBinding((LinearLayoutCompat) rootView, photoSummaryEditbutton,
          photoSummaryPreview, photoSummaryText, photoSummaryTitle);
    }
    // id still holds the last assigned lookup, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
