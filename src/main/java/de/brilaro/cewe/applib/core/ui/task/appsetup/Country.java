package de.brilaro.cewe.applib.core.ui.task.appsetup;

import java.util.Locale;

/** A country offered in the setup's partner selection, by its locale. */
public class Country {
	private Locale mLocale;

	public Locale getLocale() {
		return mLocale;
	}

	public void setLocale(Locale locale) {
		mLocale = locale;
	}
}
