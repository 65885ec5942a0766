/*
 * Builds a Locale from text of the form language, language_country or language_country_variant.
 * The word "default" in any case returns the JVM default locale.
 */
package de.brilaro.core.i18n;

import java.util.Locale;

public final class UtilI8N {
    public static Locale getLocaleFromString(String string) {
        if (string == null) {
            return null;
        }
        string = string.trim();
        if (string.toLowerCase().equals("default")) {
            return Locale.getDefault();
        }
        // Extract language
        int pos = string.indexOf('_');
        // Example: "de" gives a locale with language "de" and an empty country.
        if (pos == -1) {
            return new Locale(string, "");
        }
        String language = string.substring(0, pos);

        // Extract country
        int pos2 = string.indexOf('_', pos + 1);
        if (pos2 == -1) {
            String country = string.substring(pos + 1);
            return new Locale(language, country);
        }
        // Example: "de_DE_POSIX" gives language "de", country "DE" and variant "POSIX".
        String country = string.substring(pos + 1, pos2);

        // Extract variant
        String variant = string.substring(pos2 + 1);
        return new Locale(language, country, variant);
    }
}
