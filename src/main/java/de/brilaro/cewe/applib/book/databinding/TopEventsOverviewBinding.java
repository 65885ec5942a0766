/*
 * Binds the top_events_overview layout: a ScrollView root with a horizontal scroll view and a
 * pictures view, both required. inflate creates the view tree and passes it to bind. bind resolves
 * the two children in a fixed order and either returns a binding holding all three views or throws
 * a NullPointerException naming the missing child.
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
public final class TopEventsOverviewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final HorizontalScrollView topEventsHorizontalScroll;

  @NonNull
  public final View topEventsPictures;

  private TopEventsOverviewBinding(@NonNull ScrollView rootView,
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
  public static TopEventsOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopEventsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params. The
    // explicit addView then attaches the root only when asked, so passing true with a null parent
    // throws.
    View root = inflater.inflate(R.layout.top_events_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopEventsOverviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump to one shared error path. id carries the last
    // id looked up, so if top_events_horizontal_scroll is absent, the lookup of
    // top_events_pictures never runs and the error names the scroll view.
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

      // Reached only when both lookups succeed. The cast requires the layout root to be a
      // ScrollView.
      return new TopEventsOverviewBinding((ScrollView) rootView, topEventsHorizontalScroll, topEventsPictures);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
