/*
 * Binds the inline bar view layout: bind finds the inner inlineBar ConstraintLayout, the left and
 * right action images and the title text under the root ConstraintLayout and stores them in final
 * fields. The inflate overloads create the view tree and hand it to bind, so every instance comes
 * through bind and its checks. If any of the four children is absent, bind throws and names the
 * first missing one in lookup order.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookOverviewInlineBarViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by ID under the root, so it is a separate field from rootView even though both are
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout inlineBar;

  @NonNull
  public final AppCompatImageView leftAction;

  @NonNull
  public final AppCompatImageView rightAction;

  @NonNull
  public final TextView title;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookOverviewInlineBarViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout inlineBar, @NonNull AppCompatImageView leftAction,
      @NonNull AppCompatImageView rightAction, @NonNull TextView title) {
    this.rootView = rootView;
    this.inlineBar = inlineBar;
    this.leftAction = leftAction;
    this.rightAction = rightAction;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewInlineBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewInlineBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; the parent only lends layout parameters, and the
    // manual addView needs it non-null.
    View root = inflater.inflate(R.layout.photobook_overview_inline_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewInlineBarViewBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup; for example, if leftAction is found but rightAction is
    // not, id still holds R.id.rightAction when the break lands below.
    missingId: {
      id = R.id.inlineBar;
      ConstraintLayout inlineBar = rootView.findViewById(id);
      if (inlineBar == null) {
        break missingId;
      }

      id = R.id.leftAction;
      AppCompatImageView leftAction = rootView.findViewById(id);
      if (leftAction == null) {
        break missingId;
      }

      id = R.id.rightAction;
      AppCompatImageView rightAction = rootView.findViewById(id);
      if (rightAction == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new PhotobookOverviewInlineBarViewBinding((ConstraintLayout) rootView, inlineBar,
          leftAction, rightAction, title);
    }
    // The message ends with the package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
