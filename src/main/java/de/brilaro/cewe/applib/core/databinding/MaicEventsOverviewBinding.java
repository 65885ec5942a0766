/*
 * Binds the maic_events_overview views, a CoordinatorLayout and a ViewMaicEvents2, under a
 * caller-supplied container. inflate attaches the layout's views into parent and binds parent
 * itself, which getRoot then returns. bind resolves the coordinator before the events view and
 * throws naming whichever it finds missing first.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.views.eventselection.ViewMaicEvents2;

import java.util.Objects;

public final class MaicEventsOverviewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ViewMaicEvents2 eventsView;

  private MaicEventsOverviewBinding(@NonNull View rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull ViewMaicEvents2 eventsView) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.eventsView = eventsView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MaicEventsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // Attaching through the two-argument inflate puts the views directly into parent. The returned
    // view is not kept because bind works on parent.
    inflater.inflate(R.layout.maic_events_overview, parent);
    return bind(parent);
  }

  @NonNull
  public static MaicEventsOverviewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // The coordinator is looked up first, so a missing coordinator is reported even if
      // events_view is also absent.
      id = R.id.coordinator;
      CoordinatorLayout coordinator = rootView.findViewById(id);
      if (coordinator == null) {
        break missingId;
      }

      // The XML id is events_view while the field is eventsView. A view under this id that is not
      // a ViewMaicEvents2 fails the implicit cast.
      id = R.id.events_view;
      ViewMaicEvents2 eventsView = rootView.findViewById(id);
      if (eventsView == null) {
        break missingId;
      }

      // rootView is stored as given, with no type requirement beyond View.
      return new MaicEventsOverviewBinding(rootView, coordinator, eventsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
