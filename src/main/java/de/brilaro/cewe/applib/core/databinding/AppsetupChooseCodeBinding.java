/*
 * Inflates or wraps the choose-code layout and keeps its search field in a final public field,
 * checked once when the binding is built. Both inflate overloads end in bind, which is the single
 * place where the view lookup and the missing-view failure happen.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

public final class AppsetupChooseCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText txtSearch;

  @NonNull
  public static AppsetupChooseCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppsetupChooseCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from the parent without
    // attaching the view, and attaching is done by hand below. A caller that asks to attach must
    // therefore pass a non-null parent.
    View root = inflater.inflate(R.layout.appsetup_choose_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppsetupChooseCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.txt_search;
      EditText txtSearch = (EditText) rootView.findViewById(id);
      if (txtSearch == null) {
        break missingId;
      }

      return new AppsetupChooseCodeBinding((LinearLayout) rootView, txtSearch);
    }
    // This is reached only through the break, and id still holds the lookup that failed, so the
    // message names the txt_search resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private AppsetupChooseCodeBinding(@NonNull LinearLayout rootView, @NonNull EditText txtSearch) {
    this.rootView = rootView;
    this.txtSearch = txtSearch;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }
}
