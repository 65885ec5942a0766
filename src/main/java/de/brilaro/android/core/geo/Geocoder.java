/*
 * Geocodes free-text addresses over HTTP against a JSON geocoding endpoint. Each public lookup
 * URL-encodes the text, builds "<server>?address=...&sensor=true", reads the whole response
 * through FirebasePerfUrlConnection and UtilsString, and parses it. getFromLocationName returns
 * Android Address objects built by convert. getFromLocationName2 returns this package's Address
 * built by convert2. Both parsers reject the OVER_QUERY_LIMIT status and resolve component types
 * through hasType. The server URL is static and shared by all instances.
 */
package de.brilaro.android.core.geo;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.brilaro.android.core.utils.UtilsString;
import de.brilaro.core.log.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geocoder {
    /**
     * When true, getFromLocationName logs the request URL and the raw response.
     */
    private boolean DEBUG = false;
    /** The geocoding service that is asked; the app's configuration may point it elsewhere. */
    private static String sServerUrl = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * Static, so the new URL applies to every Geocoder, including instances that already exist.
     */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

	/**
	 * URL format https://maps.googleapis.com/maps/api/geocode/json?address=221B+Baker+Street,London&sensor=true
     */
	public List<android.location.Address> getFromLocationName(String locationName, int maxAddresses, String countryCode) throws IOException, JSONException, OverQueryLimitException {
		URL url;
		String s;
		// Evaluated as A || (B && (C || D) && E): a leading digit prefixes the country code for
		// any country, whereas a digit in the second or third character only does so for "GB".
		// Example: "SW1A 1AA" with "GB" has '1' at index 2, so the query becomes "GB-SW1A+1AA".
		// "Main St" gets no prefix. An empty name throws at charAt(0).
		if(Character.isDigit(locationName.charAt(0)) || (locationName.length() > 2 && (Character.isDigit(locationName.charAt(1)) || Character.isDigit(locationName.charAt(2))) && countryCode.equals("GB"))) {
			String location = URLEncoder.encode(locationName, "UTF-8");
			// Only the location is URL-encoded; the country code is inserted as given, followed by
			// a hyphen.
			url = new URL(sServerUrl + "?address=" + countryCode  +"-" + location + "&sensor=true");
			s = UtilsString.loadTextFromFile(FirebasePerfUrlConnection.openStream(url));
		} else {
			String location = URLEncoder.encode(locationName, "UTF-8");
			url = new URL(sServerUrl + "?address=" + location + "&sensor=true");
			s = UtilsString.loadTextFromFile(FirebasePerfUrlConnection.openStream(url));
		}

		if (DEBUG) {
			Log.d(Geocoder.class, "url: " + url);
			Log.d(Geocoder.class, "my loc is: " + s);
		}
		List<android.location.Address> addresses = convert(s);
		return addresses;
	}

	/**
	 * Always queries without a country prefix and parses with convert2 into this package's Address
	 * type.
	 */
	public List<Address> getFromLocationName2(String locationName, Locale locale) throws IOException, JSONException, OverQueryLimitException {
		String location = URLEncoder.encode(locationName, "UTF-8");
		URL url = new URL(sServerUrl + "?address=" + location + "&sensor=true");
		
		String s = UtilsString.loadTextFromFile(FirebasePerfUrlConnection.openStream(url));
		
		return convert2(s);
	}
	

	
	
    /**
     * Parses the response into Android Address objects created with the default locale. Any status
     * other than OVER_QUERY_LIMIT, such as an empty result set, is not treated as an error and
     * simply yields the parsed results, possibly an empty list.
     */
    private List<android.location.Address> convert(String json) throws JSONException, OverQueryLimitException {
        JSONObject jsonObj = new JSONObject(json);

        List<android.location.Address> addresses;
        addresses = new ArrayList<android.location.Address>();

        String status = jsonObj.getString("status");
        // "results" is read before the status is checked, so a response without that array throws
        // JSONException even when over quota.
        JSONArray results = jsonObj.getJSONArray("results");

        if (status.equals("OVER_QUERY_LIMIT")) {
            throw new OverQueryLimitException();
        }

        for (int i = 0; i < results.length(); i++) {
            android.location.Address address = new android.location.Address(Locale.getDefault());
            JSONObject jsonAddress = results.getJSONObject(i);
            JSONArray addressArray = jsonAddress.getJSONArray("address_components");

            // For each component, only the first matching type in this if-else order is applied. A
            // later component of the same type overwrites an earlier one.
            for (int j = 0; j < addressArray.length(); j++) {
                JSONObject jsonAddress2 = addressArray.getJSONObject(j);
                if (hasType(jsonAddress2, "types", "locality")) {
                    address.setLocality(jsonAddress2.getString("long_name"));
                }
                else if (hasType(jsonAddress2, "types", "country")) {
                    address.setCountryName(jsonAddress2.getString("long_name"));
                    address.setCountryCode(jsonAddress2.getString("short_name"));
                }
                else if (hasType(jsonAddress2, "types", "postal_code")) {
                    address.setPostalCode(jsonAddress2.getString("long_name"));
                }
                else if (hasType(jsonAddress2, "types", "route")) {
                    address.setThoroughfare(jsonAddress2.getString("short_name"));
                }
                else if (hasType(jsonAddress2, "types", "street_number")) {
                    address.setSubThoroughfare(jsonAddress2.getString("short_name"));
                }
            }
            // Every result must carry geometry.location with lat and lng, or the whole call fails
            // with JSONException.
            JSONObject geometry = jsonAddress.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            double latitude = location.getDouble("lat");
            double longitude = location.getDouble("lng");

            address.setLatitude(latitude);
            address.setLongitude(longitude);

            addresses.add(address);
        }

        return addresses;
    }
    
    
    /**
     * Same parsing as convert, but it fills this package's Address and checks country last. Routes
     * and street numbers use short_name here too.
     */
    private List<Address> convert2(String json) throws JSONException, OverQueryLimitException {
    	JSONObject jsonObj = new JSONObject(json);
    	
    	List<Address> addresses;
    	addresses = new ArrayList<Address>();
    	
    	String status = jsonObj.getString("status");
    	JSONArray results = jsonObj.getJSONArray("results");
    	
    	if (status.equals("OVER_QUERY_LIMIT")) {
    		throw new OverQueryLimitException();
    	}
    	
    	for (int i = 0; i < results.length(); i++) {
    		Address address = new Address();
    		JSONObject jsonAddress = results.getJSONObject(i);
    		JSONArray addressArray = jsonAddress.getJSONArray("address_components");
    		
    		for (int j = 0; j < addressArray.length(); j++) {
    			JSONObject jsonAddress2 = addressArray.getJSONObject(j);
    			if (hasType(jsonAddress2, "types", "locality")) {
    				address.setCity(jsonAddress2.getString("long_name"));
    			}
    			else if (hasType(jsonAddress2, "types", "postal_code")) {
    				address.setPostalCode(jsonAddress2.getString("long_name"));
    			}
    			else if (hasType(jsonAddress2, "types", "route")) {
    				address.setStreet(jsonAddress2.getString("short_name"));
    			}
    			else if (hasType(jsonAddress2, "types", "street_number")) {
    				address.setStreetNumber(jsonAddress2.getString("short_name"));
    			}
    			else if(hasType(jsonAddress2, "types", "country")) {
    				address.setCountryISO(jsonAddress2.getString("short_name"));
    				address.setCountry(jsonAddress2.getString("long_name"));
    			}
    		}
    		JSONObject geometry = jsonAddress.getJSONObject("geometry");
    		JSONObject location = geometry.getJSONObject("location");
    		double latitude = location.getDouble("lat");
    		double longitude = location.getDouble("lng");
    		
    		address.setLatitude(latitude);
    		address.setLongitude(longitude);
    		
    		addresses.add(address);
    	}
    	
    	return addresses;
    }

    /**
     * Linear, case-sensitive scan of the string array under typeKey. It throws JSONException if
     * the key is absent; for example, types ["route"] matches "route" but not "Route".
     */
    private boolean hasType(JSONObject object, String typeKey, String types) throws JSONException {
        JSONArray typesArray = object.getJSONArray(typeKey);

        for (int i = 0; i < typesArray.length(); i++) {
            String string = typesArray.getString(i);
            if (string.equals(types))
                return true;
        }

        return false;
    }

    /**
     * Thrown for the OVER_QUERY_LIMIT status so callers can tell a quota refusal from a parse
     * error.
     */
    public static class OverQueryLimitException extends Exception {
        public OverQueryLimitException() {
            super("Over Query Limit");
        }
    }

}
