package de.brilaro.core.net;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for URLs and the addresses of this device.
 */
public final class UtilNetwork {
    private UtilNetwork() {
    }

    /** Whether s parses as a URL of a known protocol with a host. */
    public static boolean isURL(String s) {
        if (s == null) {
            return false;
        }
        try {
            URL url = new URL(s);
            return url.getHost() != null && !url.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** The decoded query parameters of uri; the first of a repeated name wins. */
    public static Map<String, String> getQueryParameters(URI uri) {
        return parseQuery(uri.getRawQuery());
    }

    public static Map<String, String> getQueryParameters(URL url) {
        return parseQuery(url.getQuery());
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * The addresses of the network interfaces that are up (IPv4 as a.b.c.d, IPv6 with colons).
     *
     * @param excludeLoopback leave out loopback interfaces
     */
    public static List<String> getIPAddresses(boolean excludeLoopback) {
        List<String> result = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || (excludeLoopback && ni.isLoopback())) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    String host = address.getHostAddress();
                    int zone = host.indexOf('%');
                    result.add(zone < 0 ? host : host.substring(0, zone));
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces to report
        }
        return result;
    }
}
