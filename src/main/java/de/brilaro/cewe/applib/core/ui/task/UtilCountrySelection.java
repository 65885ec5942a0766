/*
 * Static helpers for country selection during app setup. They read key-account entries for a group
 * from the resources provider and drop any whose locale is in the customization's deactivated set.
 * From that filtered list they pick a default locale, usually by matching the device country. They
 * also map ISO country codes to flag drawables and build display names with a language suffix.
 * Every method is stateless; provider failures surface either as checked exceptions or as
 * RuntimeException wrappers.
 */
package de.brilaro.cewe.applib.core.ui.task;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.Country;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider.Entry;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.CountryCode;
import de.brilaro.core.i18n.UtilI8N;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UtilCountrySelection {

	/**
	 * Uses the key-account group from the app configuration, then delegates to the two-argument
	 * overload.
	 */
	public static List<Entry> getActiveCountries(Context ctx) throws InterruptedException, EntityNotFoundException {
		return getActiveCountries(ctx, AbsApplicationCewe.getCWMCustomization(ctx).getConfiguration().getKeyaccountGroup());
	}

	/**
	 * Provider order is kept. For example, entries [de_DE, de_AT, de_CH] with de_AT deactivated
	 * give [de_DE, de_CH]. An empty provider list yields an empty result, not an exception.
	 */
	public static List<Entry> getActiveCountries(Context ctx, String keyaccountGroup) throws InterruptedException, EntityNotFoundException {
		CWResources cwResources = AbsApplicationCewe.getCeweResources(ctx);
		CWMCustomization customization = AbsApplicationCewe.getCWMCustomization(ctx);
		List<Entry> allEntries = cwResources.getKeyaccountGroupProvider().getEntries(keyaccountGroup);
		Set<Locale> deactivatedCountries = customization.getCustomization().getDeactivatedCountries();
		List<Entry> activeCountries = new ArrayList<>();

		for(Entry entry : allEntries){
			// Matches on the whole Locale, so language and country must both equal a deactivated
			// entry for it to be skipped.
			if(!deactivatedCountries.contains(entry.getLocale())){
				activeCountries.add(entry);
			}
		}

		return activeCountries;
	}




	/**
	 * Resolves resources through the UIController module rather than a Context, and takes the
	 * deactivated set from the caller instead of from customization.
	 */
	public static Locale getDefaultLocaleForPartnerSelection(UIController uiController, String keyaccountFile, Set<Locale> deactivatedCountries) {
		CWResources modResources = uiController.getCEWE().getModule(CWMResources.class).getFactory();
		List<Country> countryList = new ArrayList<>();
		try{
			List<Entry> entries = modResources.getKeyaccountGroupProvider().getEntries(keyaccountFile);
			for(Entry entry: entries){
				if(!deactivatedCountries.contains(entry.getLocale())){
					Country country = new Country();
					country.setLocale(entry.getLocale());
					countryList.add(country);
				}
			}
		} catch(EntityNotFoundException e){
			// A missing group is treated as unrecoverable here, unlike getActiveCountries, which
			// declares the checked exception.
			throw new RuntimeException(e);
		}

		// Fails if every entry was deactivated, because both return paths below need at least one
		// element.
		if(countryList.size()==0){
			throw new RuntimeException("there must be at least a single country");
		}
		// search current device setting in available
		for(int i = 0; i < countryList.size(); i++){
			// Only the country part is compared, so the device language is ignored. With a device
			// default of en_CH and entries [fr_BE, de_CH], the result is de_CH. If two entries
			// share a country, such as nl_BE and fr_BE, the earlier one wins.
			if(countryList.get(i).getLocale().getCountry().equals(Locale.getDefault().getCountry())){
				return countryList.get(i).getLocale();
			}
		}

		// otherwise return the first country
		return countryList.get(0).getLocale();
	}


	/**
	 * Looks up the single entry for this group and locale, wrapping a lookup miss in a
	 * RuntimeException.
	 */
	public static Entry getDefaultEntryForPartnerSelection(String selectedAccountGroup, UIController uiController, Locale locale) {
		try{
			CWMResources modResources = uiController.getCEWE().getModule(CWMResources.class);
			CWResources resources = modResources.getFactory();
			return resources.getKeyaccountGroupProvider().getEntry(selectedAccountGroup, locale);
		} catch(EntityNotFoundException e){
			throw new RuntimeException(e);
		}
	}


	public static boolean isMulticustomer(CWResources resources, CWMCustomization cwmCustomization) {
		try{
			String accountGroup = cwmCustomization.getConfiguration().getKeyaccountGroup();
			List<Entry> accountGroups = resources.getKeyaccountGroupProvider().getEntries(accountGroup);
			// Only the first entry's flag decides the result, and an empty entry list makes get(0)
			// throw IndexOutOfBoundsException.
			return accountGroups.get(0).isGeneric();
		} catch(EntityNotFoundException e){
			throw new RuntimeException(e);
		}

	}

	/**
	 * Expects an uppercase two-letter country code; the comparison is case-sensitive and a null
	 * argument throws on equals.
	 */
	public static int getFlagResource(String countryCode) {
		if(countryCode.equals("DE")){
			return R.drawable.uis_setup_flag_germany;
		} else if(countryCode.equals("AT")){
			return R.drawable.uis_setup_flag_austria;
		} else if(countryCode.equals("NO")){
			return R.drawable.uis_setup_flag_norway;
		} else if(countryCode.equals("PL")){
			return R.drawable.uis_setup_flag_poland;
		} else if(countryCode.equals("CH")){
			return R.drawable.uis_setup_flag_switzerland;
		} else if(countryCode.equals("BE")){
			return R.drawable.uis_setup_flag_belgium;
		} else if(countryCode.equals("DK")){
			return R.drawable.uis_setup_flag_denmark;
		} else if(countryCode.equals("FR")){
			return R.drawable.uis_setup_flag_france;
		} else if(countryCode.equals("IT")){
			return R.drawable.uis_setup_flag_italy;
		} else if(countryCode.equals("NL")){
			return R.drawable.uis_setup_flag_netherlands;
		} else if(countryCode.equals("ES")){
			return R.drawable.uis_setup_flag_spain;
		} else if(countryCode.equals("SE")){
			return R.drawable.uis_setup_flag_sweden;
		} else if(countryCode.equals("GB")){
			return R.drawable.uis_setup_flag_united_kingdom;
		} else if(countryCode.equals("CZ")){
			return R.drawable.uis_setup_flag_czechia;
		} else if(countryCode.equals("CZ")){
			return R.drawable.uis_setup_flag_czechia;
		} else if(countryCode.equals("FI")){
			return R.drawable.uis_setup_flag_finland;
		} else if(countryCode.equals("LU")){
			return R.drawable.uis_setup_flag_luxembourg;
		} else if(countryCode.equals("SK")){
			return R.drawable.uis_setup_flag_slovakia;
		} else if(countryCode.equals("SI")){
			return R.drawable.uis_setup_flag_slovenia;
		} else if(countryCode.equals("HU")){
			return R.drawable.uis_setup_flag_hungary;
		} else if(countryCode.equals("RO")){
			return R.drawable.uis_setup_flag_romania;
		} else if(countryCode.equals("HR")){
			return R.drawable.uis_setup_flag_croatia;
		} else if(countryCode.equals("RS")){
			return R.drawable.uis_setup_flag_serbia;
		} else if(countryCode.equals("BR")){
			return R.drawable.uis_setup_flag_brazil;
		} else if(countryCode.equals("EE")){
			return R.drawable.uis_setup_flag_estonia;
		} else if(countryCode.equals("GR")){
			return R.drawable.uis_setup_flag_greece;
		} else if(countryCode.equals("IE")){
			return R.drawable.uis_setup_flag_ireland;
		} else if(countryCode.equals("LT")){
			return R.drawable.uis_setup_flag_lithuania;
		} else if(countryCode.equals("LV")){
			return R.drawable.uis_setup_flag_latvia;
		} else if(countryCode.equals("MT")){
			return R.drawable.uis_setup_flag_malta;
		} else if(countryCode.equals("PT")){
		return R.drawable.uis_setup_flag_portugal;
	} else if(countryCode.equals("CY")){
		return R.drawable.uis_setup_flag_cyprus;
	} else if(countryCode.equals("TR")){
			return R.drawable.uis_setup_flag_turkey;
		} else if(countryCode.equals("CA")){
			return R.drawable.uis_setup_flag_canada;
		} else if(countryCode.equals("US")){
			return R.drawable.uis_setup_flag_united_states;
		} else {
			// Any code not listed above falls back to this drawable instead of failing.
			return R.drawable.icon_fatal;
		}
	}

	/**
	 * Builds the country name in activeLocale's language, followed by the entry's language in
	 * parentheses. For example, Locale("fr","BE") gives the translated name of Belgium plus "
	 * (français)". A language without a special case, such as "de", appears as its raw code: "
	 * (de)".
	 */
	public static String translate(Locale locale, Locale activeLocale, CWResources modResources) {
		// A country code unknown to CountryCode makes getByCode return null, which is rejected
		// below.
		CountryCode country = CountryCode.getByCode(locale.getCountry());
		if(country == null){
			throw new RuntimeException("could not get country from "+locale);
		}
		String name = modResources.getTranslationProvider().translate(country,activeLocale);
		String langPostfix = "";
		// Locales with an empty language get no suffix, so only the country name is returned.
		if(locale.getLanguage().length()!=0) {
			String countryName = locale.getLanguage();
			if (locale.getLanguage().equals("nl")) {
				countryName = "Nederlands";
			} else if (locale.getLanguage().equals("fr")) {
				countryName = "français";
			} else if (locale.getLanguage().equals("it")) {
				countryName = "italiano";
			}
			langPostfix = " (" + countryName + ")";
		}
		return name+langPostfix;
	}
	/**
	 * The locale comes from the app's string resource R.string.locale, not from the device
	 * settings.
	 */
	public static Locale getActiveLocale(Context context) {
		return UtilI8N.getLocaleFromString(context.getString(R.string.locale));
	}
}
