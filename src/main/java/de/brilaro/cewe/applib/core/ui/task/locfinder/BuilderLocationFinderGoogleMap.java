/*
 * Builds a store-locator view backed by a Google Maps MapView. The builder collects the locale,
 * selection-button text, extra bottom view, country filter flag and no-stores callback, and
 * create() wraps them in a CoordinatorLayout container. The container builds the map-based finder
 * view on the main thread, adds it as a child and forwards LocationFinder calls to it through a
 * weak reference. The query, options, custom locations and chosen-store callback are kept in the
 * container, so values set before the finder is built or reachable can still be applied.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.log.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import std.Optional;
import std.Procedure;
import std.concurrent.Exec;

public final class BuilderLocationFinderGoogleMap {
    private int mTextResForSelection = R.string.locfinder_select_shop;
    private Locale mLocale;
    private boolean mFilterLocale;
    private AbsExtraBottomView mExtraBottomView;
    private Runnable mOnNoStoresFoundCallback;
    private Context mContext;

    public BuilderLocationFinderGoogleMap(Context context) {
        mContext = context;
    }

    /**
     * Sets the locale handed to the finder view.
     */
    public BuilderLocationFinderGoogleMap setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    /**
     * Activates the country restriction. The default is false.
     */
    public BuilderLocationFinderGoogleMap setRestrictToPartnerCountry(boolean doFilter) {
        mFilterLocale = doFilter;
        return this;
    }

    /**
     * Sets the string resource of the text in the selection button.
     * Default string id is @string/locfinder_select_shop
     */
    public BuilderLocationFinderGoogleMap setTextResForSelection(int textResForSelection) {
        mTextResForSelection = textResForSelection;
        return this;
    }

    public BuilderLocationFinderGoogleMap setExtraBottomView(AbsExtraBottomView extraBottomView) {
        mExtraBottomView = extraBottomView;
        return this;
    }

    public BuilderLocationFinderGoogleMap setOnNoStoresFoundCallback(Runnable callback) {
        mOnNoStoresFoundCallback = callback;
        return this;
    }

    /**
     * Only the context, locale, text resource and bottom view are passed explicitly. The filter
     * flag and no-stores callback are read from this builder's fields by the inner container while
     * it is being constructed, so every setter must be called before create().
     */
    public LocationFinder create() {
        return new ContainerLocationFinderGoogleMap(mContext, mLocale, mTextResForSelection, mExtraBottomView);
    }

    /**
     * Non-static inner class, so each container keeps a reference to the builder that created it
     * and reads its fields.
     */
    private class ContainerLocationFinderGoogleMap extends CoordinatorLayout implements LocationFinder {


        /**
         * Starts with a null referent, so get() returns null until onCreateView stores the finder.
         * After addView the finder is held strongly as this container's child.
         */
        private WeakReference<ViewLocationFinderGoogleMap> mFinder = new WeakReference<>(null);
        /**
         * Last values passed to search, setOptions and setCustomStoreLocations are stored here and
         * replayed onto the finder when onCreateView builds one.
         */
        private LocationQuery mQuery;
        private LocationFinderFactory.FinderOptions[] mOptions;
        /**
         * Read at the moment a store is chosen, so a callback set after create() is still used.
         */
        private Procedure<Optional<StoreLocation>> mStoreChosenCallback;
        private List<StoreLocation> mPseudoLocations;

        public ContainerLocationFinderGoogleMap(Context context, Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
            super(context);
            // Field initializers have already run at this point, so mQuery, mOptions and
            // mPseudoLocations are still null during this first call and nothing is replayed.
            onCreateView(locale, textResForSelection, extraBottomView);
        }


        public void onCreateView(final Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
            // Creates views, so it must run on the main thread.
            Exec.assertMainThread();

            // A non-zero status is only logged; map setup continues regardless.
            int code = MapsInitializer.initialize(getContext().getApplicationContext());
            if (code != 0) {
                Log.e(getClass(), String.format("initialize returned %d, keenly going on...", code));
            }

            MapView mapView = new MapView(getContext());
            // With an empty Bundle the map restores no saved state, and onResume follows at once,
            // so the map's lifecycle is moved to resumed right here rather than by a hosting
            // screen.
            Bundle savedInstanceState = new Bundle();
            mapView.onCreate(savedInstanceState);
            mapView.onResume();

            // Gives the container a freshly generated view id.
            setId(Compat.generateViewId());

            final ViewLocationFinderGoogleMap finder = new ViewLocationFinderGoogleMap(getContext(), mapView, mapView,
                    locale,
                    new Procedure<Optional<StoreLocation>>() {
                        @Override
                        public void apply(Optional<StoreLocation> storeLocationOptional) {
                            if (mStoreChosenCallback != null) {
                                mStoreChosenCallback.apply(storeLocationOptional);
                            }
                        }
                    },
                    textResForSelection,
                    extraBottomView,
                    mFilterLocale,
                    mOnNoStoresFoundCallback);
            mFinder = new WeakReference<>(finder);

            // apply state that was set before the view existed
            if (mQuery != null) {
                finder.search(mQuery);
            }
            if (mPseudoLocations != null) {
                finder.setCustomStoreLocations(mPseudoLocations);
            }
            if (mOptions != null) {
                finder.setOptions(mOptions);
            }

            addView(finder);
        }

        @Override
        public void search(LocationQuery query) {
            Exec.assertMainThread();
            // Stored first so that a finder built later by onCreateView repeats the query. The
            // call is forwarded only while the finder is reachable.
            mQuery = query;
            ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.search(query);
            }
        }


        @Override
        public Optional<StoreLocation> getSelectedStore() {
            ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                return finder.getSelectedStore();
            } else {
                // With no reachable finder there is no selection to report.
                return Optional.<StoreLocation>none();
            }
        }

        @Override
        public void setOnStoreChosenCallback(Procedure<Optional<StoreLocation>> callback) {
            this.mStoreChosenCallback = callback;
        }

        @Override
        public void setOptions(LocationFinderFactory.FinderOptions... options) {
            // Kept for replay in onCreateView, and forwarded now if the finder exists.
            mOptions = options;
            ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.setOptions(options);
            }
        }

        @Override
        public void hideWait() {
            ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.hideWait();
            }
        }

        @Override
        public LatLng getLastSelectedPlaceId() {
            ViewLocationFinderGoogleMap finder = mFinder.get();
            LatLng placeId = null;
            // If the finder is unreachable, the null dereference throws and is caught like any
            // other exception, so the method returns null both then and whenever the finder's call
            // throws.
            try {
                placeId = finder.getCustomPickedCoordinates();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return placeId;
        }

        @Override
        public void setCustomStoreLocations(List<StoreLocation> customLocations) {
            ViewLocationFinderGoogleMap finder = mFinder.get();
            // Stored even without a finder so that onCreateView can hand the list over later.
            mPseudoLocations = customLocations;
            if (finder != null) {
                finder.setCustomStoreLocations(customLocations);
            }
        }

        @Override
        public boolean closeExtraView() {
            // Forwards straight to the finder and returns its result.
            return mFinder.get().closeExtraView();
        }

        @Override
        public void selectLocation(LatLng coords) {
            ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {

                finder.selectLocation(coords);


            }
        }

        @Override
        public void destroy() {
            ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                // Only the finder is destroyed. The container keeps it as a child and keeps its
                // stored query, options and locations.
                finder.destroy();

            }
        }


        @Override
        public View getView() {
            // The container itself is the view callers embed, not the inner finder.
            return this;
        }
    }


}
