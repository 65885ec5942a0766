package de.brilaro.cewe.applib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.CountryLatLng;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Activity that lets the user pick a location on a map, with a place search bar, and returns
 * the chosen address and coordinates in its result intent.
 */
public class MapActivity extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener
{

    private SupportMapFragment mapFragment;
    private static final String TAG = "MapActivity";
    private Boolean mLocationPermissionsGranted = false;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LatLng marker;
    private ViewButtonNavigationBottomBar mBottomBar;
    /**
     * Opened in onPostCreate; initAutoCompleteFragment waits on it so the fragment view exists
     * before it is styled.
     */
    private TriggerCondition mFragmentAvailable = new TriggerCondition(main::runLater);
    /**
     * Opened once the search bar is set up, so address text from the background geocoder is only
     * written into a ready fragment.
     */
    private TriggerCondition mAutocompleteFragmentReady = new TriggerCondition(main::runLater);
    /**
     * Used only by start(); onRequestPermissionsResult checks the permission request code 1
     * directly.
     */
    private final int ADDRESS_REQUEST_CODE = 1;
    private GoogleMap googleMap;
    public static final String ADDRESS_TAG = "Address";
    public static final String LOCATION_TAG = "LatLng";
    private AutocompleteSupportFragment autocompleteFragment;
    private String address;
    private Geocoder geocoder;
    /** Counts address lookups on the main thread so only the latest one is applied. */
    private int mAddressRequest;

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mFragmentAvailable.signal();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        mBottomBar = (ViewButtonNavigationBottomBar) findViewById(R.id.bottom_bar);
        mBottomBar.setNextButtonText(getString(R.string.button_apply));
        mBottomBar.setNextButtonClickListener(view -> {
            // Returns the launching intent, which getCompleteAddressStringAsync keeps refreshing
            // with the latest address and coordinates.
            setResult(RESULT_OK, getIntent());
            finish();
        });

        String address = null;
        LatLng location = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            address = extras.getString(ADDRESS_TAG);
            location = extras.getParcelable(LOCATION_TAG);
        }
        geocoder = new Geocoder(this, Locale.getDefault());

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // A preset position is only used when both address and location are given; with just one,
        // the map falls back to GPS or the locale default.
        if(address != null && location != null)
        {
            this.address = address;
            this.marker = location;
        }

        getLocationPermission();
        initMap();
    }

    /**
     * Initializing the map after building up the dialog
     */
    private void initMap()
    {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if(mapFragment != null)
        {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Positions the map when ready. Without a chosen marker it uses the current GPS location if
     * available, otherwise a default position for the locale. With a chosen marker it zooms to
     * the given LatLng. Adds the camera listener, loads the Autocomplete fragment for the search
     * and updates the location button.
     *
     * @param googleMap
     *            The initialized Map
     */
    @Override public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        // Zoom 5 for the rough locale default, 12 for a GPS fix and 14 for a chosen place set how
        // close the first view is.
        if(marker == null)
        {
            //Use GPS if the permission is granted and the GPS is enabled
            if(mLocationPermissionsGranted && isGPSEnabled())
            {
                getLocation();
            }
            else
            {
                //Default position, depends on local region.
                this.marker = CountryLatLng.getLatLngForCurrentLocale(this);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 5));
            }
        }
        else
        {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 14));
        }

        googleMap.setOnCameraIdleListener(this::onCameraIdle);

        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Runs at once if onPostCreate has already signalled, otherwise it is deferred until then.
        mFragmentAvailable.then(this::initAutoCompleteFragment);

        updateMyLocationMarker();
    }

    /**
     * Update button for user location.
     */
    private void updateMyLocationMarker()
    {
        if(googleMap == null)
        {
            return;
        }
        // Called both when the map is ready and after the permission result, so the location layer
        // follows whichever comes last.
        googleMap.setMyLocationEnabled(mLocationPermissionsGranted);
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.getUiSettings().setMyLocationButtonEnabled(mLocationPermissionsGranted);
    }

    /**
     * Initializes the AutocompleteFragment Search bar.
     */
    private void initAutoCompleteFragment()
    {
        // Format the Autocomplete Bar
        autocompleteFragment.getView().setBackgroundColor(Color.WHITE);

        // Initialize the SDK
        if(!Places.isInitialized())
        {
            // Places may only be initialised once per process, hence the check.
            Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), getString(R.string.libwdy1_api_key));
        }

        // Specify the type of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.DISPLAY_NAME, Place.Field.LOCATION));

        if(Build.VERSION.SDK_INT >= 28)
        {
            autocompleteFragment.getView().setOutlineAmbientShadowColor(Color.GRAY);
        }

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener()
        {
            @Override
            public void onPlaceSelected(@NonNull Place place)
            {
                marker = place.getLocation();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 14));
            }

            @Override
            public void onError(@NonNull Status status)
            {
            }
        });

        mAutocompleteFragmentReady.signal();
    }

    /**
     * Updates the marker and the position after camera move over
     */
    private void onCameraIdle()
    {
        // Updating the current position.
        marker = googleMap.getCameraPosition().target;
        getCompleteAddressStringAsync(googleMap.getCameraPosition().target);
    }

    /**
     * Gets the current Location by GPS
     */
    private void getLocation()
    {
        try
        {
            mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                // getLastLocation can succeed with a null result when no fix is cached, so both
                // cases show the same message.
                if(task.isSuccessful() && task.getResult() != null)
                {
                    Location currentLocation = task.getResult();
                    marker = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 12));
                    getCompleteAddressStringAsync(marker);
                }
                else
                {
                    Toast.makeText(MapActivity.this, R.string.dlg_loc_msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch(SecurityException e)
        {
            Log.e(TAG, "getDeviceLocation: SecurityException: " + e.getMessage());
        }
    }

    /**
     * Gets the Address from LatLng but in a Thread to not stuck the UI.
     *
     * @param LATLNG
     *            position to get the address from
     */
    private void getCompleteAddressStringAsync(LatLng LATLNG)
    {
        // The geocoder does network I/O and must stay off the main thread; address is written and
        // read on the main thread.
        final int request = ++mAddressRequest;
        Forked.forkRunIgnoreInterrupt(() -> {
            String result = "";
            try
            {
                List<Address> addresses = geocoder.getFromLocation(LATLNG.latitude, LATLNG.longitude, 1);
                if(addresses != null && !addresses.isEmpty())
                {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder();
                    // The index is inclusive, and every line, including the last, ends with a
                    // newline.
                    for(int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++)
                    {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                    }
                    result = strReturnedAddress.toString();
                    Log.w("address", strReturnedAddress.toString());
                }
                else
                {
                    Log.w("address", "No Address returned!");
                }
            }
            catch(IOException e)
            {
                // On an I/O error the address is cleared rather than keeping an address from an
                // earlier position.
                result = "";
                e.printStackTrace();
            }

            final String found = result;
            main.runLater(() -> {
                if(request != mAddressRequest)
                {
                    return;
                }
                address = found;

                mAutocompleteFragmentReady.then(() -> {
                    autocompleteFragment.setText(this.address);
                });

                // Results are placed on the activity's own intent, which the apply button returns;
                // this runs on the main thread.
                getIntent().putExtras(makeBundle(address, LATLNG));
            });
        });
    }

    /**
     * Put the address and the coordinates to a bundle
     *
     * @param address
     *            address of the location
     * @param LATLNG
     *            coordinates of the position
     * @return bundle with the containing info
     */
    private Bundle makeBundle(String address, LatLng LATLNG)
    {
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_TAG, address);
        bundle.putParcelable(LOCATION_TAG, LATLNG);
        return bundle;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }

    @Override public boolean onMyLocationButtonClick()
    {
        getLocationPermission();
        if(mLocationPermissionsGranted)
        {
            // Returning true marks the click as handled, so the map skips its default recentring.
            if(isGPSEnabled())
                getLocation();
            else
            {
                Toast.makeText(getBaseContext(), R.string.dlg_loc_msg, Toast.LENGTH_LONG).show();
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the Permission for accessing the location services
     */
    private void getLocationPermission()
    {
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };

        // Coarse permission also counts as granted, but only fine permission is requested when
        // neither is held.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            this.mLocationPermissionsGranted = true;
        }
        else
        {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

    }

    /**
     * Handling the permission result
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == 1)
        {
            // Only the first result counts, the fine location permission asked for in
            // getLocationPermission.
            mLocationPermissionsGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

            updateMyLocationMarker();

            if(mLocationPermissionsGranted)
                getLocation();
        }

    }

    /**
     * Check if the GPS is on or off
     *
     * @return returns if GPS is enabled
     */
    public boolean isGPSEnabled()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts this activity for result
     *
     * @param ctx
     *            Context to get where this is called from
     * @param bundle
     *            Bundle which provides the needed arguments to the map
     */
    public void start(Context ctx, Bundle bundle)
    {
        final Intent intent = new Intent(ctx, MapActivity.class);
        intent.putExtras(bundle);
        ((Activity) ctx).startActivityForResult(intent, ADDRESS_REQUEST_CODE);
    }

    public static Intent createIntent(Context context, String address, LatLng mPostcardPlacemarkAddress)
    {
        Intent intent = new Intent(context, MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_TAG, address);
        bundle.putParcelable(LOCATION_TAG, mPostcardPlacemarkAddress);
        intent.putExtras(bundle);
        return intent;
    }
    public static String getLocationName(Bundle extras){
        if (extras != null)
            return extras.getString(ADDRESS_TAG, null);
        return null;
    }
    @Nullable public static LatLng getLocation(Bundle extras){
        // The type check makes a missing or wrongly typed extra return null instead of throwing.
        if (extras != null && extras.getParcelable(LOCATION_TAG) instanceof LatLng)
            return extras.getParcelable(LOCATION_TAG);
        return null;
    }


}
