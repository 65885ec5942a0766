/*
 * Binds view_case_category_header_layout, a LinearLayout root holding a button, two HtmlTextViews
 * and a second LinearLayout. Both inflate overloads end in bind, which looks each child up once in
 * a fixed order. bind throws on the first absent child, so callers can use all four fields without
 * null checks.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewCaseCategoryHeaderLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final HtmlTextView text;

  @NonNull
  public final HtmlTextView textNotRecognized;

  @NonNull
  public final LinearLayout viewNotRecognized;

  private ViewCaseCategoryHeaderLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView button, @NonNull HtmlTextView text,
      @NonNull HtmlTextView textNotRecognized, @NonNull LinearLayout viewNotRecognized) {
    this.rootView = rootView;
    this.button = button;
    this.text = text;
    this.textNotRecognized = textNotRecognized;
    this.viewNotRecognized = viewNotRecognized;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCaseCategoryHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCaseCategoryHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only for layout params during inflation; attaching, if requested, happens
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_case_category_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCaseCategoryHeaderLayoutBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // id is reassigned before every lookup so the exception after the block reports the first
    // missing view; with button and text present but textNotRecognized absent, viewNotRecognized
    // is never searched.
    missingId: {
      id = R.id.button;
      TextView button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.text;
      HtmlTextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.textNotRecognized;
      HtmlTextView textNotRecognized = rootView.findViewById(id);
      if (textNotRecognized == null) {
        break missingId;
      }

      id = R.id.viewNotRecognized;
      LinearLayout viewNotRecognized = rootView.findViewById(id);
      if (viewNotRecognized == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a wrong root type shows up as a
      // ClassCastException rather than the missing view message.
      return new ViewCaseCategoryHeaderLayoutBinding((LinearLayout) rootView, button, text,
          textNotRecognized, viewNotRecognized);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
