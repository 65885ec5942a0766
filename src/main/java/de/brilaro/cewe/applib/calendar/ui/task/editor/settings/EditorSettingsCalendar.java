/*
 * Builds the calendar settings controls (start month and year spinners, country and language
 * spinners, and a holidays checkbox) and reads the user's choices back from them. The widgets are
 * created either by the addView methods into a ViewConfiguration or by the inner LinearLayout
 * classes. Both paths assign the same fields, so the getters and setters use whichever widget was
 * built last, and they must run only after the matching view exists. The month, year and country
 * lists are built lazily and cached, and the year list is rebuilt whenever a year is set.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.views.DefaultSpinnerStyleArrayAdapter;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.resources.TranslationProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.i18n.CountryCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class EditorSettingsCalendar {
	/**
	 * Number of consecutive years offered from yearStart; with yearStart Y the list is Y through
	 * Y+4.
	 */
	private static final int YEAR_COUNT = 5;
	private static final boolean DEBUG_DISABLE_HOLIDAYS = false;
	private UIController mController;
	private SpinnerWithHint mSpinnerMonth;
	private SpinnerWithHint mSpinnerCountry, mSpinnerLanguage;
	/**
	 * First year in the list; the constructor replaces the initial value with the current calendar
	 * year.
	 */
	private int yearStart = 2014;
	/**
	 * Cached year labels; setYearValue resets this to null to force a rebuild.
	 */
	private ArrayList<String> mYear;
	/**
	 * Cached map from month label to zero-based index, kept in January-to-December insertion
	 * order.
	 */
	private Map<String, Integer> mMonths;
	private AdapterConfigCalendar mAdapterYear;
	private SpinnerWithHint mSpinnerYear;
	private HashMap<CountryCode, String> mCountry;
	private CheckBox mCbHolidays;

	public EditorSettingsCalendar(UIController controller) {
		mController = controller;


		yearStart = Calendar.getInstance().get(Calendar.YEAR);
	}


	/**
	 * Gets selected month
	 *
	 * @return an instance of a {@link de.brilaro.cewe.calendar.CalendariumSettings.Month}
	 */
	public CalendariumSettings.Month getStartMonth() {
		// Looks up the selected label in the month map to get its index, then uses that index as
		// the ordinal into Month.values(); for example, the calendar_month_3 label gives 2. Needs
		// mSpinnerMonth built and an item selected.
		int pos = getValuesMonths().get(mSpinnerMonth.getSelectedItem());
		return CalendariumSettings.Month.values()[pos];
	}

	public int getStartYear() {
		// Year items are decimal strings produced by getValuesYear or setYearValue, so parsing
		// returns the year itself.
		return Integer.parseInt(mSpinnerYear.getSelectedItem().toString());
	}

	/**
	 * Gets selected country
	 *
	 * @return a string containing the region
	 */
	public String getCountry() {
		// Returns the translated country name shown in the spinner, not a CountryCode.
		return mSpinnerCountry.getSelectedItem().toString();
	}

	/**
	 * Gets selected language code
	 *
	 * @return a string containing the language
	 */
	public String getLanguage() {
		// Returns one of the two-letter codes from getValuesLanguage.
		return mSpinnerLanguage.getSelectedItem().toString();
	}

	/**
	 * Whether holiday should be displayed or not
	 *
	 * @return true if you should display
	 */
	public boolean isHolidays() {
		// No checkbox exists until addViewHolidayConfiguration or ViewHoliday has run, so false is
		// reported before that.
		if (mCbHolidays == null) {
			return false;
		}
		return mCbHolidays.isChecked();
	}

	/**
	 * Returns the settings view
	 */
	public abstract View getViewConfiguration();

	/**
	 * Add view to change the holiday
	 */
	public void addViewHolidayConfiguration(ViewConfiguration layout) {
		// The flag is a compile-time false, so the row is always added.
		if(!DEBUG_DISABLE_HOLIDAYS) {
			Context context = mController.getContext();

			TextView tvCB = new TextView(context);
			tvCB.setText(R.string.calendar_configurations_holiday);
			// Replaces any checkbox that a ViewHoliday created, so isHolidays and setHolidays now
			// follow this one.
			mCbHolidays = new CheckBox(context);
			mCbHolidays.setChecked(false);
			layout.addRow(tvCB, mCbHolidays);
		}
	}

	/**
	 * Add view to change the date
	 */
	public void addViewStartDate(ViewConfiguration layout) {
		Context context = mController.getContext();

		mSpinnerMonth = new SpinnerWithHint(context);
		mSpinnerMonth.setHint(R.string.calendar_configurations_start_month);
		// Spinner positions match the month indexes because the map keeps insertion order;
		// setMonthValue relies on this.
		AdapterConfigCalendar adapter = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList(getValuesMonths().keySet()));
		mSpinnerMonth.setAdapter(adapter);
		layout.addView(mSpinnerMonth);

		mSpinnerYear = new SpinnerWithHint(context);
		mSpinnerYear.setHint(R.string.calendar_configurations_start_year);
		// Kept in a field so setYearValue can clear and refill this adapter later.
		mAdapterYear = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, getValuesYear());
		mSpinnerYear.setAdapter(mAdapterYear);
		layout.addView(mSpinnerYear);
	}


	/**
	 * Add view to change the locale
	 */
	public void addViewLocaleConfiguration(ViewConfiguration layout) {
		Context context = mController.getContext();

		mSpinnerCountry = new SpinnerWithHint(context);
		mSpinnerCountry.setHint(R.string.calendar_configurations_country);

		// The labels are the map's values, so their order follows HashMap iteration rather than
		// the order the codes are listed in getValuesCountries.
		AdapterConfigCalendar adapterCountry = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(getValuesCountries()
				.values()));

		mSpinnerCountry.setAdapter(adapterCountry);

		layout.addView(mSpinnerCountry);

		mSpinnerLanguage = new SpinnerWithHint(context);
		mSpinnerLanguage.setHint(R.string.calendar_configurations_language);
		AdapterConfigCalendar adapterLanguage = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, getValuesLanguage(context));
		mSpinnerLanguage.setAdapter(adapterLanguage);

		layout.addView(mSpinnerLanguage);
	}

	public void setCountryValue(CountryCode cc) {
		//TODO behavior don't work !
		getValuesCountries();
		mSpinnerCountry.setSelection(0);
	}

	public ArrayList<String> getValuesYear() {
		// Built once per reset; each entry is yearStart plus an offset from 0 to 4, written as a
		// string.
		if (mYear == null) {
			mYear = new ArrayList<String>(YEAR_COUNT);
			for (int i = 0; i < YEAR_COUNT; i++) {
				mYear.add("" + (yearStart + i));
			}
		}

		return mYear;
	}

	/**
	 * Make this map of Month's
	 *
	 * @return map of month
	 */
	private Map<String, Integer> getValuesMonths() {
		// Labels come from string resources, so they are in the UI language; the labels must
		// differ, or a later month would overwrite an earlier key.
		if (mMonths == null) {
			Resources res = mController.getContext().getResources();
			mMonths = new LinkedHashMap<>();
			mMonths.put(res.getString(R.string.calendar_month_1), 0);
			mMonths.put(res.getString(R.string.calendar_month_2), 1);
			mMonths.put(res.getString(R.string.calendar_month_3), 2);
			mMonths.put(res.getString(R.string.calendar_month_4), 3);
			mMonths.put(res.getString(R.string.calendar_month_5), 4);
			mMonths.put(res.getString(R.string.calendar_month_6), 5);
			mMonths.put(res.getString(R.string.calendar_month_7), 6);
			mMonths.put(res.getString(R.string.calendar_month_8), 7);
			mMonths.put(res.getString(R.string.calendar_month_9), 8);
			mMonths.put(res.getString(R.string.calendar_month_10), 9);
			mMonths.put(res.getString(R.string.calendar_month_11), 10);
			mMonths.put(res.getString(R.string.calendar_month_12), 11);
		}

		return mMonths;
	}


	/**
	 * Modify the selected value for month
	 *
	 * @param month
	 */
	public void setMonthValue(int month) {
		// The month index doubles as the spinner position, so a value from 0 to 11 selects that
		// month and anything else, such as 12, selects the first entry. Requires the month spinner
		// to exist.
		if (getValuesMonths().values().contains(month)) {
			mSpinnerMonth.setSelection(month);
		} else {
			mSpinnerMonth.setSelection(0);

		}
	}

	/**
	 * Modify the selected value for year
	 *
	 * @param year
	 */
	public void setYearValue(int year) {
		// Years before yearStart are not in the standard list, so the year is prepended: with
		// yearStart Y and year Y-2, the items become Y-2, Y … Y+4 and position 0 is selected.
		if (year < yearStart) {
			mAdapterYear.clear();
			// Clearing the cache first drops any year prepended by an earlier call before the list
			// is rebuilt.
			mYear = null;
			List<String> years = getValuesYear();
			// This also adds the year to the cached mYear, so later getValuesYear calls return six
			// entries until the next reset.
			years.add(0, Integer.toString(year));

			mAdapterYear.addAll(years);
			mSpinnerYear.setSelection(0);
		} else {
			mAdapterYear.clear();
			mYear = null;
			mAdapterYear.addAll(getValuesYear());

			// A year from yearStart to yearStart+4 selects its own position, so Y+2 selects 2;
			// later years select position 0.
			if (getValuesYear().contains("" + year)) {
				mSpinnerYear.setSelection(getValuesYear().indexOf("" + year));
			} else {
				mSpinnerYear.setSelection(0);
			}
		}
	}

	public void setHolidays(boolean holiday) {
		// Requires the checkbox built by addViewHolidayConfiguration or ViewHoliday.
		mCbHolidays.setChecked(holiday);
	}

	protected void onClickEnableHoliday(boolean enableHoliday) {
	}





	private HashMap<CountryCode, String> getValuesCountries() {

		// Built once; the translations use the locale from the CWMSetup module configuration and
		// the translation provider of CWMResources, so both modules must be reachable on the first
		// call.
		if (mCountry == null) {
			List<CountryCode> countries = new ArrayList<CountryCode>();
			countries.add(CountryCode.CZ);
			countries.add(CountryCode.DK);
			countries.add(CountryCode.AT);
			countries.add(CountryCode.DE);
			countries.add(CountryCode.ES);
			countries.add(CountryCode.FR);
			countries.add(CountryCode.HU);
			countries.add(CountryCode.BE);
			countries.add(CountryCode.NL);
			countries.add(CountryCode.NO);
			countries.add(CountryCode.PL);
			countries.add(CountryCode.SK);
			countries.add(CountryCode.SI);
			countries.add(CountryCode.SE);

			Locale locale = mController.getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale();
			mCountry = new HashMap<>();
			CWMResources cwmResources = mController.getCEWE().getModule(CWMResources.class);

			TranslationProvider translationProvider = cwmResources.getFactory().getTranslationProvider();

			for (CountryCode cc : countries) {
				String country = translationProvider.translate(cc, locale);
				mCountry.put(cc, country);
			}
		}

		return mCountry;
	}

	/**
	 * The language items are fixed ISO 639-1 codes and do not depend on the selected country.
	 */
	private List<String> getValuesLanguage(Context context) {
		HashMap<CountryCode, String> countryNames = new HashMap<>();
		countryNames.put(CountryCode.CZ, "Czech");
		countryNames.put(CountryCode.DK, "Danish");
		countryNames.put(CountryCode.AU, "Austria");
		countryNames.put(CountryCode.DE, "Germany");
		countryNames.put(CountryCode.ES, "Spain");
		countryNames.put(CountryCode.FR, "France");
		countryNames.put(CountryCode.HU, "Hungary");
		countryNames.put(CountryCode.BE, "Belgium");
		countryNames.put(CountryCode.NL, "Netherlands");
		countryNames.put(CountryCode.NO, "Norway");
		countryNames.put(CountryCode.PL, "Poland");
		countryNames.put(CountryCode.SK, "Slovakia");
		countryNames.put(CountryCode.SI, "Sierra Leone");
		countryNames.put(CountryCode.SE, "Sweden");

		// supported ISO 639-1 language codes
		return Arrays.asList("cs", "da", "de", "en", "es", "fi", "fr", "hr", "hu", "it", "lt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sr", "sv", "tr");
	}

	/**
	 * Its constructor writes the outer mCbHolidays, so it must be created through an
	 * EditorSettingsCalendar instance, and it becomes the checkbox that isHolidays reads.
	 */
	public class ViewHoliday extends LinearLayout {
		public ViewHoliday(Context context) {
			super(context);
			mCbHolidays = new CheckBox(context);
			mCbHolidays.setChecked(false);
			mCbHolidays.setText(R.string.calendar_configurations_holiday);
			addView(mCbHolidays, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Stacks a country row and a language row separated by a one-pixel divider, and writes the
	 * outer spinner fields just as addViewLocaleConfiguration does.
	 */
	public class ViewHolidayConfiguration extends LinearLayout {
		public ViewHolidayConfiguration(Context context) {
			super(context);

			int p = UIProperties.GetPadding();

			this.setOrientation(VERTICAL);
			this.setBackgroundResource(R.drawable.global_btn_icon_text_enabled);

			LinearLayout l = new LinearLayout(context);
			l.setPadding(p, p, p, p);
			mSpinnerCountry = new SpinnerWithHint(context);
			mSpinnerCountry.setHint(R.string.calendar_configurations_country);
			AdapterConfigCalendar adapter = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(getValuesCountries()
					.values()));
			mSpinnerCountry.setAdapter(adapter);
			l.addView(mSpinnerCountry, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			// A tap anywhere on the padded row opens the spinner's dropdown.
			l.setOnClickListener(v -> mSpinnerCountry.performClick());
			addView(l);

			View w = new View(context);
			w.setBackgroundColor(0xffAAAAAA);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			addView(w, lp);

			l = new LinearLayout(context);
			l.setPadding(p, p, p, p);
			mSpinnerLanguage = new SpinnerWithHint(context);
			mSpinnerLanguage.setHint(R.string.calendar_configurations_language);
			AdapterConfigCalendar adapterLanguage = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, getValuesLanguage(context));

			mSpinnerLanguage.setAdapter(adapterLanguage);
			l.addView(mSpinnerLanguage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			l.setOnClickListener(v -> mSpinnerLanguage.performClick());
			addView(l);

		}
	}

	protected void onClickChangeCountry() {
	}

	protected void onClickChangeRegion() {
	}

	/**
	 * Stacks month and year rows in the same way as addViewStartDate, and also sets mAdapterYear
	 * so that setYearValue refills this adapter.
	 */
	public class ViewStartDate extends LinearLayout {
		public ViewStartDate(final Context context) {
			super(context);
			int p = UIProperties.GetPadding();

			this.setOrientation(VERTICAL);
			this.setBackgroundResource(R.drawable.global_btn_icon_text_enabled);

			LinearLayout l = new LinearLayout(context);
			l.setPadding(p, p, p, p);
			mSpinnerMonth = new SpinnerWithHint(context);
			mSpinnerMonth.setHint(R.string.calendar_configurations_start_month);
			AdapterConfigCalendar adapter = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList(getValuesMonths().keySet()));
			mSpinnerMonth.setAdapter(adapter);
			l.addView(mSpinnerMonth, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			l.setOnClickListener(v -> mSpinnerMonth.performClick());
			addView(l);

			View w = new View(context);

			w.setBackgroundColor(0xffAAAAAA);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			addView(w, lp);

			l = new LinearLayout(context);
			l.setPadding(p, p, p, p);
			mSpinnerYear = new SpinnerWithHint(context);
			mSpinnerYear.setHint(R.string.calendar_configurations_start_year);
			// Passes a copy of the cached year list, so the adapter gets a list object separate
			// from mYear.
			mAdapterYear = new AdapterConfigCalendar(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(getValuesYear()));
			mSpinnerYear.setAdapter(mAdapterYear);
			l.addView(mSpinnerYear, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

			addView(l);

		}
	}

	/**
	 * Use the settings adapter
	 */
	private class AdapterConfigCalendar extends DefaultSpinnerStyleArrayAdapter<String> {
		public AdapterConfigCalendar(Context context, int resourceId, List<String> strings) {
			super(context, resourceId, strings);
		}

		/**
		 * Items are already display strings, so each one is shown as it is.
		 */
		@Override
		protected String getStringForItem(String s) {
			return s;
		}

	}
}
