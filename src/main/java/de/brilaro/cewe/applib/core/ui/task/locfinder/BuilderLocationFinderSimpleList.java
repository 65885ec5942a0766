/*
 * Builds a list-based store-locator view. The builder collects the locale, selection text, extra
 * bottom view, country filter flag and no-stores callback, and create() wraps them in a
 * CoordinatorLayout container holding a ViewLocationFinderSimpleList. Of the LocationFinder calls,
 * only search, getSelectedStore, setOnStoreChosenCallback and closeExtraView reach the list view.
 * Options, hideWait, custom locations, selectLocation and destroy do nothing, and
 * getLastSelectedPlaceId returns null. No map is set up.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import std.Optional;
import std.Procedure;
import std.concurrent.Exec;

public class BuilderLocationFinderSimpleList {

    private int mTextResForSelection = R.string.locfinder_select_shop;
    private Locale mLocale;
    private boolean mFilterLocale;
    private Runnable mOnNoStoresFoundCallback;
    private AbsExtraBottomView mExtraBottomView;
    private Context mContext;

    public BuilderLocationFinderSimpleList(Context context) {
        mContext = context;
    }

    /**
     * Sets the locale handed to the finder view.
     */
    public BuilderLocationFinderSimpleList setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    /**
     * Activates the country restriction. The default is false.
     */
    public BuilderLocationFinderSimpleList setRestrictToPartnerCountry(boolean doFilter) {
        mFilterLocale = doFilter;
        return this;
    }

    /**
     * Sets the string resource of the text in the selection button.
     * Default string id is @string/locfinder_select_shop
     */
    public BuilderLocationFinderSimpleList setTextResForSelection(int textResForSelection) {
        mTextResForSelection = textResForSelection;
        return this;
    }

    public BuilderLocationFinderSimpleList setExtraBottomView(AbsExtraBottomView extraBottomView) {
        mExtraBottomView = extraBottomView;
        return this;
    }

    public BuilderLocationFinderSimpleList setOnNoStoresFoundCallback(Runnable callback) {
        mOnNoStoresFoundCallback = callback;
        return this;
    }

    /**
     * The filter flag and no-stores callback are not passed here. The inner container reads them
     * from this builder while it is being constructed, so they must be set before create().
     */
    public LocationFinder create() {
        return new ContainerLocationFinderSimpleList(mContext, mLocale, mTextResForSelection, mExtraBottomView);
    }

    private class ContainerLocationFinderSimpleList extends CoordinatorLayout implements LocationFinder {


        /**
         * Null referent until onCreateView runs. After addView the list view is held strongly as
         * this container's child.
         */
        private WeakReference<ViewLocationFinderSimpleList> mFinder = new WeakReference<>(null);
        private LocationQuery mQuery;
        /**
         * Kept here and read lazily by the procedure handed to the list view, so it can be set
         * after create().
         */
        private Procedure<Optional<StoreLocation>> mStoreChosenCallback;

        public ContainerLocationFinderSimpleList(Context context, Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
            super(context);
            // Field initializers have already run, so mQuery is still null during this first call
            // and no query is replayed.
            onCreateView(locale, textResForSelection, extraBottomView);
        }


        public void onCreateView(final Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
            Exec.assertMainThread();


            // Unlike the map variant, the no-stores callback comes before the filter flag in this
            // constructor.
            final ViewLocationFinderSimpleList finder = new ViewLocationFinderSimpleList(getContext(),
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
                    mOnNoStoresFoundCallback,
                    mFilterLocale);

            mFinder = new WeakReference<>(finder);

            // apply a query that was set before the view existed
            if (mQuery != null) {
                finder.search(mQuery);
            }

            addView(finder);
        }

        @Override
        public void search(LocationQuery query) {
            Exec.assertMainThread();
            // Remembered so that a later onCreateView call repeats the query.
            mQuery = query;
            ViewLocationFinderSimpleList finder = mFinder.get();
            if (finder != null) {
                finder.search(query);
            }
        }


        @Override
        public Optional<StoreLocation> getSelectedStore() {
            ViewLocationFinderSimpleList finder = mFinder.get();
            if (finder != null) {
                return finder.getSelectedStore();
            } else {
                return Optional.none();
            }
        }

        @Override
        public void setOnStoreChosenCallback(Procedure<Optional<StoreLocation>> callback) {
            this.mStoreChosenCallback = callback;
        }

        /**
         * This variant keeps no options, wait state or custom locations, so these methods ignore
         * their input.
         */
        @Override
        public void setOptions(LocationFinderFactory.FinderOptions... options) {

        }

        @Override
        public void hideWait() {

        }

        @Override
        public LatLng getLastSelectedPlaceId() {
            // Always null for this variant.
            return null;
        }

        @Override
        public void setCustomStoreLocations(List<StoreLocation> customLocations) {

        }


        @Override
        public boolean closeExtraView() {
            // Forwards straight to the list view and returns its result.
            return mFinder.get().closeExtraView();
        }

        @Override
        public void selectLocation(LatLng coords) {
        }

        /**
         * Nothing is released; the list view is not notified.
         */
        @Override
        public void destroy() {
        }


        @Override
        public View getView() {
            // Returns the container, which callers add to their layout.
            return this;
        }
    }


}
