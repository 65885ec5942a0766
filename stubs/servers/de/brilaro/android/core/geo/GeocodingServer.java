// Replacement for the web geocoding service that de.brilaro.android.core.geo.Geocoder asks
// (JSON geocode API: ?address=...). Runs on loopback; answers from its table of places: every place
// whose street, number, postal code, city, country or country code contain all words of the query;
// for a position (?latlng=lat,lng, a reverse lookup) the place of its table nearest to it.
// Past its request quota it answers OVER_QUERY_LIMIT, as the real service does.
package de.brilaro.android.core.geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingServer implements AutoCloseable {
    /** street, number, postal code, city, country, ISO code, latitude, longitude */
    private static final String[][] PLACES = {
            {"Baker Street", "221B", "NW1 6XE", "London", "United Kingdom", "GB", "51.523767", "-0.158555"},
            {"Meerweg", "30", "26133", "Oldenburg", "Germany", "DE", "53.120483", "8.235512"},
            {"Bahnhofstrasse", "1", "28195", "Bremen", "Germany", "DE", "53.082899", "8.813589"},
            {"Alexanderplatz", "1", "10178", "Berlin", "Germany", "DE", "52.521918", "13.413215"},
            {"Rue de Rivoli", "99", "75001", "Paris", "France", "FR", "48.860611", "2.337644"},
    };

    private final HttpServer mServer;
    private final int mQuota;
    private final AtomicInteger mRequests = new AtomicInteger();

    public GeocodingServer(int quota) throws IOException {
        mQuota = quota;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The URL of the geocode JSON endpoint. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/maps/api/geocode/json";
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String address = "";
        String latlng = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("address=")) {
                address = URLDecoder.decode(param.substring(8), "UTF-8");
            } else if (param.startsWith("latlng=")) {
                latlng = URLDecoder.decode(param.substring(7), "UTF-8");
            }
        }
        byte[] body;
        try {
            body = (latlng != null ? nearest(latlng) : answer(address)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String address) throws JSONException {
        JSONArray results = new JSONArray();
        if (mRequests.incrementAndGet() > mQuota) {
            return new JSONObject().put("status", "OVER_QUERY_LIMIT").put("results", results);
        }
        Set<String> wanted = words(address);
        for (String[] p : PLACES) {
            // An empty or missing address gives ZERO_RESULTS here, while the real geocoding web
            // service answers a request with neither address nor position with INVALID_REQUEST.
            if (!wanted.isEmpty() && words(String.join(" ", Arrays.copyOf(p, 6))).containsAll(wanted)) {
                results.put(result(p));
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    /** The place of the table nearest to the position "lat,lng". */
    private JSONObject nearest(String latlng) throws JSONException {
        if (mRequests.incrementAndGet() > mQuota) {
            return new JSONObject().put("status", "OVER_QUERY_LIMIT").put("results", new JSONArray());
        }
        String[] at = latlng.split(",");
        double lat = Double.parseDouble(at[0].trim());
        double lng = Double.parseDouble(at[1].trim());
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] p : PLACES) {
            double dLat = Double.parseDouble(p[6]) - lat;
            double dLng = (Double.parseDouble(p[7]) - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = p;
            }
        }
        // A reverse lookup here always answers OK with exactly one place, the nearest in the table
        // however far away. The real service returns several results of differing precision, or
        // ZERO_RESULTS where it finds no address.
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result(nearest)));
    }

    private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray(Arrays.asList(types)));
    }

    private static JSONObject result(String[] p) throws JSONException {
        List<JSONObject> components = new ArrayList<>();
        components.add(component(p[1], p[1], "street_number"));
        components.add(component(p[0], p[0], "route"));
        components.add(component(p[3], p[3], "locality", "political"));
        components.add(component(p[4], p[5], "country", "political"));
        components.add(component(p[2], p[2], "postal_code"));
        JSONObject location = new JSONObject().put("lat", Double.parseDouble(p[6])).put("lng", Double.parseDouble(p[7]));
        // A result here carries only address components, the formatted address and the location.
        // The real service's results also carry types, a place id and a viewport, and their
        // components include administrative areas.
        return new JSONObject()
                .put("address_components", new JSONArray(components))
                .put("formatted_address", p[0] + " " + p[1] + ", " + p[2] + " " + p[3] + ", " + p[4])
                .put("geometry", new JSONObject().put("location", location));
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
