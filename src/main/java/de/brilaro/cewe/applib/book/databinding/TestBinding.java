/*
 * Inflates or wraps the test layout, a ScrollView whose horizontal scroll view and pictures view
 * are handed to callers as public fields. Both inflate overloads end in bind. bind looks up each
 * required child by id and either builds the binding or throws with the name of the first id it
 * could not find.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;

/** @noinspection ALL*/
public final class TestBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final HorizontalScrollView topEventsHorizontalScroll;

  @NonNull
  public final View topEventsPictures;

  private TestBinding(@NonNull ScrollView rootView,
      @NonNull HorizontalScrollView topEventsHorizontalScroll, @NonNull View topEventsPictures) {
    this.rootView = rootView;
    this.topEventsHorizontalScroll = topEventsHorizontalScroll;
    this.topEventsPictures = topEventsPictures;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. When attachToParent is true the root
   * is added by hand, and that requires a non-null parent.
   */
  @NonNull
  public static TestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being checked, so a break leaves it naming the missing view. For
    // example, if the horizontal scroll is found but top_events_pictures is not, the message names
    // top_events_pictures.
    missingId: {
      id = R.id.top_events_horizontal_scroll;
      HorizontalScrollView topEventsHorizontalScroll = rootView.findViewById(id);
      if (topEventsHorizontalScroll == null) {
        break missingId;
      }

      id = R.id.top_events_pictures;
      View topEventsPictures = rootView.findViewById(id);
      if (topEventsPictures == null) {
        break missingId;
      }

      // The root must itself be a ScrollView, or this cast throws ClassCastException.
      return new TestBinding((ScrollView) rootView, topEventsHorizontalScroll, topEventsPictures);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
