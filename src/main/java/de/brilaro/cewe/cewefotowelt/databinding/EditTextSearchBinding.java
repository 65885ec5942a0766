/*
 * Binds the edit_text_search layout, whose only view is an EditText root, so the binding holds
 * nothing but that root. bind does no id lookups: it rejects a null view with NullPointerException
 * and casts it, so passing a view of another type throws ClassCastException.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class EditTextSearchBinding {
  @NonNull
  private final EditText rootView;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private EditTextSearchBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public EditText getRootView() {
    return rootView;
  }

  @NonNull
  public static EditTextSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_text_search, parent, false);
    // The one-argument inflate reaches here with a null parent and false, so the view comes back
    // detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextSearchBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EditTextSearchBinding((EditText) rootView);
  }
}
