package de.brilaro.android.core.geo;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoding service behind the platform's android.location.Geocoder (a
 * web service of the device's maker that can't be reached here): the addresses of a position are
 * what the web geocoder on this machine (GeocodingServer, asked with latlng=) answers, the nearest
 * place of its table, with its address line; without a geocoder given (setServerUrl, the start
 * host) there are none.
 */
@Implements(Geocoder.class)
public class ShadowLocationGeocoder {
    private static String sServerUrl;

    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        if (sServerUrl == null) {
            return addresses;
        }
        try (InputStream in = new URL(sServerUrl + "?latlng=" + latitude + "," + longitude).openStream()) {
            JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, result.getString("formatted_address"));
                address.setLatitude(location.getDouble("lat"));
                address.setLongitude(location.getDouble("lng"));
                addresses.add(address);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return addresses;
    }
}
