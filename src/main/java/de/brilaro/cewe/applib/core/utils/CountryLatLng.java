/*
 * Maps the country of the device's first configured locale to a fixed map position. The table is
 * filled once when the class loads, and any country missing from it falls back to the German
 * entry.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A map position for the country of the device's locale, where the store map starts when the
 * device's own position is not known.
 */
public final class CountryLatLng {
    /**
     * Written only in the static block below and read afterwards; keys are upper-case two-letter
     * country codes, matching how getLatLngForCurrentLocale normalises the lookup.
     */
    private static final Map<String, LatLng> CENTERS = new HashMap<>();
    /** the centre of Germany */
    private static final LatLng DEFAULT = new LatLng(51.16, 10.45);

    static {
        // Reuses the DEFAULT object, so a German locale and an unknown country both return the
        // very same instance.
        CENTERS.put("DE", DEFAULT);
        CENTERS.put("AT", new LatLng(47.52, 14.55));
        CENTERS.put("CH", new LatLng(46.82, 8.23));
        CENTERS.put("NL", new LatLng(52.13, 5.29));
        CENTERS.put("BE", new LatLng(50.50, 4.47));
        CENTERS.put("LU", new LatLng(49.82, 6.13));
        CENTERS.put("FR", new LatLng(46.23, 2.21));
        CENTERS.put("GB", new LatLng(54.00, -2.00));
        CENTERS.put("IE", new LatLng(53.41, -8.24));
        CENTERS.put("DK", new LatLng(56.26, 9.50));
        CENTERS.put("NO", new LatLng(60.47, 8.47));
        CENTERS.put("SE", new LatLng(60.13, 18.64));
        CENTERS.put("FI", new LatLng(61.92, 25.75));
        CENTERS.put("PL", new LatLng(51.92, 19.15));
        CENTERS.put("CZ", new LatLng(49.82, 15.47));
        CENTERS.put("SK", new LatLng(48.67, 19.70));
        CENTERS.put("HU", new LatLng(47.16, 19.50));
        CENTERS.put("SI", new LatLng(46.15, 14.99));
        CENTERS.put("HR", new LatLng(45.10, 15.20));
        CENTERS.put("RS", new LatLng(44.02, 21.01));
        CENTERS.put("RO", new LatLng(45.94, 24.97));
        CENTERS.put("IT", new LatLng(41.87, 12.57));
        CENTERS.put("ES", new LatLng(40.46, -3.75));
        CENTERS.put("PT", new LatLng(39.40, -8.22));
        CENTERS.put("TR", new LatLng(38.96, 35.24));
        CENTERS.put("US", new LatLng(37.09, -95.71));
        CENTERS.put("CA", new LatLng(56.13, -106.35));
        CENTERS.put("BR", new LatLng(-14.24, -51.93));
        CENTERS.put("AU", new LatLng(-25.27, 133.78));
    }

    private CountryLatLng() {
    }

    public static LatLng getLatLngForCurrentLocale(Context context) {
        // getLocales() needs API level 24; index 0 is the locale the user ranks first.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // A locale without a country, such as plain "en", yields an empty string, which is no key,
        // so the lookup gives null; upper-casing makes a lower-case "at" find "AT".
        LatLng center = CENTERS.get(locale.getCountry().toUpperCase(Locale.ROOT));
        // For example, en_US returns the US entry, while "fr" without a country returns DEFAULT
        // rather than the FR entry.
        return center != null ? center : DEFAULT;
    }
}
