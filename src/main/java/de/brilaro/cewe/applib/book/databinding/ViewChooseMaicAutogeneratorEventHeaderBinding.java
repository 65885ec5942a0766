/*
 * Binds the view_choose_maic_autogenerator_event_header layout: a ViewFixedAspectRatio root
 * containing one required TextView with id text. inflate creates the view tree and hands it to
 * bind. bind looks up that TextView and either returns a binding exposing it or throws a
 * NullPointerException whose message names the missing id.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;

/** @noinspection ALL*/
public final class ViewChooseMaicAutogeneratorEventHeaderBinding implements ViewBinding {
  @NonNull
  private final ViewFixedAspectRatio rootView;

  @NonNull
  public final TextView text;

  private ViewChooseMaicAutogeneratorEventHeaderBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. It receives the root afterwards
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_choose_maic_autogenerator_event_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventHeaderBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id is always R.id.text when the block is left by the break, so the
    // error names the text view. The labeled block keeps the same shape as bindings with several
    // children.
    missingId: {
      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The root must be a ViewFixedAspectRatio, or this cast throws ClassCastException.
      return new ViewChooseMaicAutogeneratorEventHeaderBinding((ViewFixedAspectRatio) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
