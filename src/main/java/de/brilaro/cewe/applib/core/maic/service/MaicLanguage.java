/*
 * Picks the reverse-geocoder language that matches the device locale's language code, and falls
 * back to English when no such constant exists.
 */
package de.brilaro.cewe.applib.core.maic.service;

import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage;

import java.util.Locale;

class MaicLanguage {
    static ReverseGeocoderLanguage getLocale() {
        ReverseGeocoderLanguage language = null;
        try {
            // The language code is upper-cased to match the constant names, so a locale with
            // language "de" looks up DE; an unknown code throws and is logged.
            language = ReverseGeocoderLanguage.valueOf(Locale.getDefault().getLanguage().toUpperCase());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (language == null) {
            language = ReverseGeocoderLanguage.EN;
        }
        return language;
    }
}
