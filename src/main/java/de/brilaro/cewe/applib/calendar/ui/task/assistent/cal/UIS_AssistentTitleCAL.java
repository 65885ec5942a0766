/*
 * Assistant page where the calendar's start month, year and holiday option are set before photo
 * selection. createContentView shows the settings form and, on a background thread, looks up the
 * price for the style whose design element id matches, then fills the bottom bar's price info and
 * popup. nextView sets a default title, logs the start month, builds CalendariumSettings from the
 * form and the app configuration, and moves forward to UIS_AssistentPhotoselectionCAL with them.
 * Back actions go to the controller's goBackward.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent.cal;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.ModelStyleCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UtilStyleCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.ViewProjectTitleCAL;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.util.UtilPriceDetailsCalendar;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.concurrent.Interrupt;

import java.util.Collections;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Assistant page for the calendar settings, followed by the photo selection.
 */
public class UIS_AssistentTitleCAL extends AbsUISAssistent<UIController<?>, WDYActivity> {

	private ViewProjectTitleCAL mViewProjectTitle;
	private CalendariumSettings.Month mMonthPreselect;
	private int mYearPreselect;

	/**
	 * nextView runs its body through this lock with a 300 ms window, so quick repeated taps do not
	 * open the photo page several times.
	 */
	private final DebounceLock mNextViewLock = new DebounceLock();
	private ViewThreads viewThreads;

	/**
	 * Restores the page from a saved state.
	 */
	public UIS_AssistentTitleCAL(final UIController<?> c, final Bundle b) throws SwitchingException {
		super(c, b);
	}

	/**
	 * Creates a new assistant page.
	 *
	 * @param c        The controller
	 * @param settings The assistant settings
	 * @throws SwitchingException
	 */
	public UIS_AssistentTitleCAL(final UIController c, final InfoAssistent settings) throws SwitchingException {
		super(c, settings, true);
		// The subtext is set after the parent constructor, which is where mBottomBar comes from.
		mBottomBar.setNextButtonSubText(getContext().getString(R.string.button_to_photoselection));
	}

	@Override
	protected void createContentView() {
		// Title Form
		mViewProjectTitle = createAssistantTitleProject();
		setContentView(mViewProjectTitle);
		viewThreads = new ViewThreads(mBottomBar);
		// The price lookup runs off the main thread, and every bottom bar change goes back through
		// viewThreads.main.
		viewThreads.switchThreadIgnoreInterrupt(() -> {
			try {
				for (ModelStyleCalendar model : UtilStyleCalendar.getStyles(getActivity(), mSettings.getIdArticle())) {
					// String.matches treats the model's design element id as a regular expression.
					// The first matching style wins because of the break.
					if (mSettings.getDesignElementId().matches(model.getDesignElementId())) {
						QuantitativePriceDetails priceDetails = UtilPriceDetailsCalendar.getPriceDetails(getActivity(), mSettings.getIdArticle(), model);
						viewThreads.main(() -> {
							mBottomBar.showInfoIcon();
							mBottomBar.setInfoText(priceDetails.getTotalPrice());
							mBottomBar.setPopupView(priceDetails.getSimplePopupView(getActivity()));
							// Tapping the price popup opens the price list filtered to the
							// calendar category.
							mBottomBar.setPopupClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PricelistActivity.launch(getActivity(),
											Collections.singletonList(PriceListCategories.CALENDAR),
											ArticleCategory.Calendar);
								}
							});
						});
						break;
					}
				}
			} catch (Exception e) {
				// Interrupts are rethrown first. Any other failure is only logged, and the bottom
				// bar stays without price info.
				Interrupt.rethrow(e);
				Logger.getLogger(UIS_AssistentTitleCAL.class.getName()).info("Preis-ansicht in der BottomBar nicht verfügbar.");
			}
		});
	}

	@Override
	protected void goBackToPriorUIState() {
		((UIController<?>) mController).goBackward();
	}

	@Override
	protected int getResIdActionBar() {
		return R.string.calendar_configurations_start_month;
	}

	@Override
	protected void nextView(View clickedView) {
		mNextViewLock.tryDebounced(300L, () -> {
			// Speicher Titel etc.
			if (mSettings.getListenerOnFinishedAssistant() != null) {
				mSettings.getListenerOnFinishedAssistant().onFinish(getContext());
			}
			// Default-Titel mit Erstellungsdatum
			final java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
			// The default title is the "created at" text with today's date in the device's short
			// date format; the name is cleared.
			final String beautifyMS = getContext().getString(R.string.sc_created_at, df.format(new Date()));
			mSettings.setTitle(beautifyMS);
			mSettings.setName("");

			// Speicher Kalendarium Details
			EditorSettingsCalendar configurations = mViewProjectTitle.getConfigurations();
			// Startmonat tracken
			String monthName = configurations.getStartMonth().name().substring(0, 3).toLowerCase();
			Tracking.logAction(new TrackingAction("calendar_start_month_change", ActionType.LOG_ONLY, String.format("month:%s", monthName)));

			CalendariumSettings calendarium = new CalendariumSettings();
			calendarium.setStartMonth(configurations.getStartMonth());
			calendarium.setStartYear(configurations.getStartYear());
			calendarium.setHolidays(configurations.isHolidays());
			calendarium.setLocale(((UIController<?>) mController).getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale());
			calendarium.setDesignId(mSettings.getStyle());
			calendarium.setDesignElementId(mSettings.getDesignElementId());
			calendarium.setHasCopyright(mContext.getResources().getBoolean(R.bool.calendar_has_copyright));

			// Switch to Photos Assistent Page
			UIStates.setGoing(UIStates.UIDirection.Forward, getController(), () -> new UIS_AssistentPhotoselectionCAL(getController(), UIS_AssistentPhotoselectionCAL.createBundle(getContext(), mSettings, calendarium)));
		});
	}

	@Override
	public boolean dispatchBackButtonClick() {
		return ((UIController<?>) mController).goBackward();
	}

	private ViewProjectTitleCAL createAssistantTitleProject() {
		// Records the start month and year the new form begins with.
		ViewProjectTitleCAL content = new ViewProjectTitleCAL(getContext());
		mMonthPreselect = content.getConfigurations().getStartMonth();
		mYearPreselect = content.getConfigurations().getStartYear();
		return content;
	}

	@Override
	public String getName() {
		return "assistent title";
	}

	@Override
	public int getTimelineProgress() {
		return 3;
	}

	@Override
	protected boolean isPriceInformationVisible() {
		return false;
	}
}
