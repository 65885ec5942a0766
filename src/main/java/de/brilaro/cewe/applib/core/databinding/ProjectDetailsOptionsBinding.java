/*
 * Binds the project_details_options layout: a LinearLayout root with an options container, a
 * separator, two text lines, a container for a third line and a texts layout. With six children,
 * it has the longest lookup chain of these bindings. The containers are typed as LinearLayout, so
 * callers get ViewGroup methods such as addView on them without casting.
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

public final class ProjectDetailsOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView textLine1;

  @NonNull
  public final TextView textLine2;

  @NonNull
  public final LinearLayout textLine3Layout;

  @NonNull
  public final LinearLayout texts;

  private ProjectDetailsOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout optionsLayout, @NonNull View separator,
      @NonNull TextView textLine1, @NonNull TextView textLine2,
      @NonNull LinearLayout textLine3Layout, @NonNull LinearLayout texts) {
    this.rootView = rootView;
    this.optionsLayout = optionsLayout;
    this.separator = separator;
    this.textLine1 = textLine1;
    this.textLine2 = textLine2;
    this.textLine3Layout = textLine3Layout;
    this.texts = texts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is this layout's own LinearLayout, which bind casts;
    // attaching to parent is done by hand afterwards.
    View root = inflater.inflate(R.layout.project_details_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsOptionsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // Any null lookup breaks out of this block to the throw, with id naming the view just tried.
    missingId: {
      id = R.id.options_layout;
      LinearLayout optionsLayout = rootView.findViewById(id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // text_line1 and text_line2 are bound as TextViews, while the third line is bound only
      // through text_line3_layout, so no TextView field exists for it here.
      id = R.id.text_line1;
      TextView textLine1 = rootView.findViewById(id);
      if (textLine1 == null) {
        break missingId;
      }

      id = R.id.text_line2;
      TextView textLine2 = rootView.findViewById(id);
      if (textLine2 == null) {
        break missingId;
      }

      id = R.id.text_line3_layout;
      LinearLayout textLine3Layout = rootView.findViewById(id);
      if (textLine3Layout == null) {
        break missingId;
      }

      // texts is checked last, so a layout lacking both text_line3_layout and texts reports
      // text_line3_layout.
      id = R.id.texts;
      LinearLayout texts = rootView.findViewById(id);
      if (texts == null) {
        break missingId;
      }

      // The root cast follows the six lookups; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ProjectDetailsOptionsBinding((LinearLayout) rootView, optionsLayout, separator,
          textLine1, textLine2, textLine3Layout, texts);
    }
    // getResourceName resolves id to its full resource name, so the message shows which of the six
    // IDs was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
