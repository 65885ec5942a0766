package de.brilaro.cewe.resources.internal;

import de.brilaro.cewe.resources.TranslationProvider;
import de.brilaro.core.i18n.CountryCode;

import java.util.Locale;

/**
 * Country names from the platform's locale data: in the given locale's language, or in the
 * language of the locale that names the country itself.
 */
public class ImplTranslationProvider implements TranslationProvider {
    @Override
    public String translate(CountryCode countryCode, Locale locale) {
        return new Locale("", countryCode.getAlpha2()).getDisplayCountry(locale);
    }

    @Override
    public String translateToNative(CountryCode countryCode, Locale locale) {
        return new Locale("", countryCode.getAlpha2()).getDisplayCountry(locale.getLanguage().isEmpty() ? locale : new Locale(locale.getLanguage(), countryCode.getAlpha2()));
    }
}
