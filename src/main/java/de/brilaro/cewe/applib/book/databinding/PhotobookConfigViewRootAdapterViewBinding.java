/*
 * Wraps the photobook_config_view_root_adapter_view layout, whose only tracked child is a
 * PhotobookConfigOptionView with the id option. Inflation always goes through bind, which throws
 * if that child is missing and otherwise pairs it with the ConstraintLayout root.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfigOptionView;

public final class PhotobookConfigViewRootAdapterViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhotobookConfigOptionView option;

  private PhotobookConfigViewRootAdapterViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PhotobookConfigOptionView option) {
    this.rootView = rootView;
    this.option = option;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookConfigViewRootAdapterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookConfigViewRootAdapterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.photobook_config_view_root_adapter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookConfigViewRootAdapterViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.option;
      // The result is assigned to a PhotobookConfigOptionView without a type check, so a view of
      // another type under this id throws ClassCastException.
      PhotobookConfigOptionView option = rootView.findViewById(id);
      if (option == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new PhotobookConfigViewRootAdapterViewBinding((ConstraintLayout) rootView, option);
    }
    // With a single required view, the message always names option.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
