/*
 * Turns a country code into text for a locale, either plainly or in native form.
 */
package de.brilaro.cewe.resources;

import de.brilaro.core.i18n.CountryCode;

import java.util.Locale;

public interface TranslationProvider {
    String translate(CountryCode countryCode, Locale locale);
    String translateToNative(CountryCode countryCode, Locale locale);
}
