/*
 * Holds the store locations shown as list rows and fills them by running a LocationQuery around a
 * coordinate. Each search overload that gets a coordinate, whether from the device location, a
 * free-text address, a Google Places ID or a given Location, ends by calling the coordinate
 * search. That search runs the query inside Forked.fork and swaps the list in through main.runNow
 * only if no newer search started meanwhile. The last query and point are kept in fields, both as
 * that guard and for callers to read back. A missing or failed device location marks the first
 * request finished with an empty list, which the has… checks use to tell loading apart from an
 * empty result.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.geo.Geocoder;
import de.brilaro.android.core.geo.Locatiety;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.PostFutureCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;

/**
 * Adapter providing the store locations found by a LocationQuery,
 * each shown as a ViewAddress.
 */
public final class AdapterLocationSearch extends BaseAdapter {

    /**
     * constants
     */
    private static final long TIMEOUT = 15_000;

    /**
     * fields
     */
    private Locale mCountryLocale;
    /**
     * Set only by the coordinate search; it is one half of the staleness check and decides
     * hasQuery.
     */
    private LocationQuery mQuery;
    private Context mContext;
    /**
     * Replaced on every coordinate search and compared by reference when results return.
     */
    private LatLng mLastPointOfInterest;
    /**
     * Filled only by a Places ID lookup through getLatLngForPlaceId, separate from the search
     * point.
     */
    private LatLng mLastLatLngForPlaceId;
    /**
     * Stays false until some result or empty set has been applied, so callers can tell loading
     * from an empty list.
     */
    private boolean mHasFirstRequestFinished = false;
    private ArrayList<ViewAddress.ViewAddressModel> mLocations = new ArrayList<>();

    public AdapterLocationSearch(Context forLocationServices, Locale restrictOnThisCountry) {
        // A null country falls back to the default locale; its country code filters geocoder
        // results.
        mCountryLocale = restrictOnThisCountry == null ? Locale.getDefault() : restrictOnThisCountry;
        mContext = forLocationServices;
    }

    /**
     * Thread pool used for all kinds of background operations
     */
    private Executor inBackground() {
        return Exec.inBackground();
    }

    public Locale getCountryLocale() {
        return mCountryLocale;
    }

    /**
     * Search around a given location
     */
    public void search(final LocationQuery query, Location pointOfInterest) {
        // With no location there is nothing to search around, so the list is set empty and marked
        // finished instead of keeping old rows.
        if (pointOfInterest == null) {
            LoggerFactory.getLogger(AdapterLocationSearch.class).warn("point of interest is null, reset to emptyList");
            setEmpty();
            return;
        }

        search(query, new LatLng(pointOfInterest.getLatitude(), pointOfInterest.getLongitude()));
    }

    /**
     * Search by geocoding a string to a location
     */
    public void search(final LocationQuery query, final String addressToResolveThroughGeocoder) {
        // Geocoding runs as a background task; only a successful coordinate leads to a store
        // search, and a failure leaves the current list and query untouched.
        Task.create(inBackground(), () -> {
            Geocoder geocoder = new Geocoder();

            try {
                // Results are filtered by the country code of getCountryLocale.
                List<Address> addressList = geocoder.getFromLocationName(
                        addressToResolveThroughGeocoder, // search string
                        5, // max 5 e.g only consider the first 5 results
                        // search filter with country code for favorable search locations
                        getCountryLocale().getCountry()
                );

                for (Address address : addressList) {
                    // If no query was passed, the loop stops and the result is the "nothing
                    // found" error.
                    if (query == null) {
                        // no query set
                        break;
                    }

                    LatLng latLng;

                    try {
                        // Address.getLatitude and getLongitude throw IllegalStateException when no
                        // coordinate is set, which is why that exception moves on to the next
                        // address.
                        latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    } catch (IllegalStateException e) {
                        // the address has no coordinates, try the next one
                        continue;
                    }

                    // take the first address with coordinates
                    return Result.ok(latLng);
                }

            } catch (Exception e) {
                // Any geocoder failure is logged and falls through to the same error result as no
                // usable address.
                LoggerFactory.getLogger(AdapterLocationSearch.class).info("failed to geocode", e);
            }

            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "nothing found for query " + addressToResolveThroughGeocoder));
        }).whenDone(Exec.inMain(), result -> {
            // The error case is only logged through logErr, with no dialog and no change to the
            // list.
            if (result.isOk()) {
                LatLng latLng = result.get();
                search(query, latLng);
            }
            return result;
        }).logErr();
    }

    /**
     * Search by known coordinates
     */
    public void search(final LocationQuery query, final LatLng pointOfInterest) {
        // Both fields are set before forking, so a result from an earlier call sees different
        // objects and is dropped.
        mQuery = query;
        mLastPointOfInterest = pointOfInterest;

        Forked.fork(() -> {
            try {
                // Runs in the forked work. A null query or point throws here and ends in the
                // exception dialog below.
                final List<? extends StoreLocation> results = query.execute(pointOfInterest.latitude, pointOfInterest.longitude);
                List<ViewAddress.ViewAddressModel> locations = new ArrayList<>(results.size());

                for (StoreLocation location : results) {
                    locations.add(new ViewAddress.ViewAddressModel(location));
                }

                // Compared by reference: after search(q, p1) then search(q, p2), the p1 results
                // arrive with p1 not equal to p2 and are ignored.
                main.runNow(() -> {
                    // update the data set and notify on the main thread
                    if (query != mQuery || pointOfInterest != mLastPointOfInterest) {
                        // a newer search has been started meanwhile
                        return;
                    }
                    // The cast holds because locations was created as an ArrayList above.
                    mLocations = (ArrayList<ViewAddress.ViewAddressModel>) locations;
                    mHasFirstRequestFinished = true;
                    notifyDataSetChanged();
                });
            } catch (Throwable t) {
                main.runNow(() -> {
                    // The retry action repeats this same query at the same point.
                    DefaultFutureManager.showExceptionDialog(
                            mContext,
                            t,
                            () -> AdapterLocationSearch.this.search(query, pointOfInterest),
                            null,
                            null
                    );
                });
            }
        });
    }

    /**
     * Search in current location
     */
    public void search(Context appContext, final LocationQuery query) {
        // The two numbers are passed to Locatiety.getLocation as given. A null location on
        // completion ends in setEmpty through search(Location).
        Locatiety.getLocation(appContext, 5 * 60 * 1000, TIMEOUT).addCallback(new PostFutureCallback<Location>() {
            @Override
            protected void onCompleted(Location result) {
                search(query, result);
            }

            @Override
            protected void onFailed(Throwable t) {
                LoggerFactory.getLogger(getClass()).warn("failed to determine location ", t);
                // mQuery is not set on this path, so hasFinishedValidSearchWithoutResult stays
                // false after a location failure unless an earlier search set a query.
                setEmpty();
            }
        });
    }

    /**
     * set data set to empty
     */
    private void setEmpty() {
        // Runs on the Exec.inMain executor so the list swap and the notification happen where the
        // adapter's other updates are applied.
        Exec.inMain().submit(() -> {
            mHasFirstRequestFinished = true;
            mLocations = new ArrayList<>(0);
            notifyDataSetChanged();
        });
    }

    /**
     * Search by Google API Place ID
     */
    public void search(final com.google.android.libraries.places.api.net.PlacesClient placesClient, final LocationQuery query, final String googlePlaceId, final AutocompleteSessionToken autocompleteSessionToken) {
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.DISPLAY_NAME, Place.Field.LOCATION);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(googlePlaceId, placeFields)
                .setSessionToken(autocompleteSessionToken)
                .build();

        // Only the place's coordinate is used, and it is handed to the coordinate search. The
        // session token groups this fetch with the autocomplete requests of the same session.
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();

            search(query, place.getLocation());
        }).addOnFailureListener((exception) -> {
            // Only ApiException failures are logged; other failure types pass without any trace.
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                int statusCode = apiException.getStatusCode();

                LoggerFactory.getLogger(AdapterLocationSearch.class).error("Place not found: " + exception.getMessage());
            }
        });
    }

    /**
     * Reads out the exact LatLng of a place ID (e.g. a custom picked place), stores it
     * and lets the map view set its marker for it.
     */
    public void getLatLngForPlaceId(final com.google.android.libraries.places.api.net.PlacesClient placesClient, final String googlePlaceId, ViewLocationFinderGoogleMap containerView, final AutocompleteSessionToken autocompleteSessionToken) {
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.DISPLAY_NAME, Place.Field.LOCATION);

        FetchPlaceRequest request = FetchPlaceRequest.builder(googlePlaceId, placeFields)
                .setSessionToken(autocompleteSessionToken)
                .build();

        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            // The coordinate is stored before setMarkerForPlaceId is called. That call gets no
            // arguments, and the value is readable through getLatLngForCustomPickedPoint.
            setLatLngForCustomPickedPoint(place.getLocation()); // save coordinates in global class variable

            containerView.setMarkerForPlaceId();
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                int statusCode = apiException.getStatusCode();

                LoggerFactory.getLogger(AdapterLocationSearch.class).error("Place not found: " + exception.getMessage());
            }
        });
    }

    /**
     * Uses the given list of StoreLocations as the data set
     */
    public void setJPEGMetaLocations(List<StoreLocation> locations) {
        // Models are built on the calling thread; only the list swap goes through main.runNow. The
        // query and point fields are left as they were.
        final List<ViewAddress.ViewAddressModel> results = new ArrayList<>();

        for (StoreLocation location : locations) {
            results.add(new ViewAddress.ViewAddressModel(location));
        }

        // set data for our List provider in the main thread
        main.runNow(() -> {
            mLocations = (ArrayList<ViewAddress.ViewAddressModel>) results;
            mHasFirstRequestFinished = true;
            notifyDataSetChanged();
        });
    }

    public LatLng getLastKnownPointOfInterest() {
        return mLastPointOfInterest;
    }

    public LatLng getLatLngForCustomPickedPoint() {
        return mLastLatLngForPlaceId;
    }

    public void setLatLngForCustomPickedPoint(LatLng latLng) {
        mLastLatLngForPlaceId = latLng;
    }

    // region data set

    /**
     * Data provider for views
     */
    @Override
    public int getCount() {
        return mLocations.size();
    }

    @Override
    public ViewAddress.ViewAddressModel getItem(int i) {
        return mLocations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A string id wins when present and is turned into a long through its hash: "abc" gives
        // 96354. Otherwise the numeric location id is used.
        InnerElementString id = mLocations.get(i).getStoreLocation().getId();
        if (id != null && id.getValue() != null) {
            return id.getValue().hashCode();
        }

        return mLocations.get(i).getStoreLocation().getLocId().getValue();
    }

    /**
     * Creates ViewAddress Views if convertView is null, or otherwise
     * fills it with data of location on position i
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Recycled rows are cast to ViewAddress, so this adapter's list must receive only rows it
        // created itself.
        ViewAddress viewAddress = (ViewAddress) convertView;
        if (viewAddress == null) {
            viewAddress = new ViewAddress(viewGroup.getContext());
        }
        viewAddress.setModel(getItem(i));

        return viewAddress;
    }

    public boolean hasFirstRequestFinished() {
        return mHasFirstRequestFinished;
    }

    public boolean hasQuery() {
        return mQuery != null;
    }

    public boolean hasFinishedValidSearchWithoutResult() {
        // True only after a finished request with a query set and no rows; an empty set after a
        // failed device location without any earlier query gives false.
        return hasFirstRequestFinished() && hasQuery() && getCount() == 0;
    }
}
