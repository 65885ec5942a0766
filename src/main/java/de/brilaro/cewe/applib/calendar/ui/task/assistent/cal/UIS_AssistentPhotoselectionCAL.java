/*
 * Runs the calendar assistant step where photos are picked month by month, then builds a calendar
 * project and opens the editor. createBundle stores the parent's bundle under "super" along with
 * the assistant info and the calendar settings. The constructor and restore read those same keys,
 * and onSaveInstanceState writes them back. configureFileSelection creates one selection key per
 * month, starting from the configured start month, and adds a horizontal month bar that
 * onContentChanged shows or hides. onContinueWithPhotos may ask for confirmation first;
 * continueToNextStep then groups the chosen photos by month and generates the project behind a
 * waiting dialog.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent.cal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.databinding.FileSelectionMonthBarBinding;
import de.brilaro.cewe.applib.calendar.ui.task.util.AutogeneratorCAL;
import de.brilaro.cewe.applib.calendar.ui.task.util.PhotoMappingProviderCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.util.UtilCalendariumSettings;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Photoselection;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionKey;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionKeyImpl;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProviderBarControl;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.FixedDividerItemDecoration;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.GlobalErrorQueue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

import std.datasource.abstractions.dao.Id;

/**
 * Beim Selection-Assistent-Tab wird hier die Auswahl einer beliebigen Quelle
 * fuer einzelne Fotos ermoeglicht.
 */
public class UIS_AssistentPhotoselectionCAL extends AbsUIS_Photoselection {

	/**
	 * Null until configureFileSelection inflates the month bar; onContentChanged checks mMonthBar
	 * for null before touching it.
	 */
	private RecyclerView mMonthRecycler;
	private View mMonthBar;
	private InfoAssistent mInfoAssistant;
	private CalendariumSettings mCalendarium;

	/**
	 * Builds the bundle the constructor expects: the parent gets the article id and a placeholder
	 * title, and the assistant info and calendar settings go under "assist" and "calendarium".
	 */
	public static Bundle createBundle(final Context c, final InfoAssistent assistant, final CalendariumSettings calendarium) {
		Bundle b = new Bundle();
		b.putBundle("super",
				AbsUIS_Photoselection.createBundle(assistant.getIdArticle(), 0, -1, c.getResources().getString(R.string.todo_placeholder), ""));
		UtilBundle.marshallInto(b, "assist", assistant);
		UtilBundle.marshallInto(b, "calendarium", calendarium);
		return b;
	}

	/**
	 * The parent is built from the nested "super" bundle. restore then reads the fields again and
	 * restores the parent from that same nested bundle.
	 */
	public UIS_AssistentPhotoselectionCAL(UIController c, Bundle b) throws SwitchingException {
		super(c, b.getBundle("super"));

		mInfoAssistant = UtilBundle.unmarshallFrom(b, "assist", InfoAssistent.class);
		mCalendarium = UtilBundle.unmarshallFrom(b, "calendarium", CalendariumSettings.class);
		restore(b);
	}

	@Override
	public void restore(Bundle bundle) {
		mInfoAssistant = UtilBundle.unmarshallFrom(bundle, "assist", InfoAssistent.class);
		mCalendarium = UtilBundle.unmarshallFrom(bundle, "calendarium", CalendariumSettings.class);
		super.restore(bundle.getBundle("super"));
	}

	@Override
	public void configureFileSelection(final ViewNewFileSelection fileSelectionView) {
		List<FileSelectionKey> keys = new ArrayList<>();
		CalendariumSettings.Month firstMonth = mCalendarium.getStartMonth();
		// Reihenfolge nach Startmonat richten
		// Startmonat, danach der Rest im Block, danach die Monate bis zum Startmonat
		List<CalendariumSettings.Month> months = new ArrayList<>();
		// Month ids run from 0 to 11. With a start month id of 3, the ids come out as 3 to 11
		// followed by 0 to 2, which still makes twelve keys with the start month first.
		for (int id = firstMonth.getId(); id <= 11; id++) {
			months.add(CalendariumSettings.Month.getById(id));
		}
		for (int id = 0; id < firstMonth.getId(); id++) {
			months.add(CalendariumSettings.Month.getById(id));
		}

		// Abgekürzte Monatsnamen
		DateTimeFormatter shortFormat = DateTimeFormatter.ofPattern("MMM", Locale.getDefault());

		for (CalendariumSettings.Month month : months) {
			// The year 2000 and day 15 only serve to build a valid date. getId()+1 turns the
			// 0-based id into LocalDate's 1-based month, and "MMM" gives the locale's short month
			// name.
			var monthName = LocalDate.of(2000, month.getId() + 1, 15).format(shortFormat);
			// The key identifier is the month id as a decimal string, which continueToNextStep
			// parses back with Integer.parseInt. Each month allows getMaxPhotosPerPage photos.
			keys.add(new FileSelectionKeyImpl(month.getId() + "", monthName, monthName, mInfoAssistant.getMaxPhotosPerPage()));
		}
		// Preselects the first key, which is the start month.
		fileSelectionView.setupFileSelection(keys, keys.get(0));
		mViewFileSelection.setTitleProvider(new CalendarTitleProvider());

		// Passing true attaches the inflated month bar directly to mLayout.
		FileSelectionMonthBarBinding binding = FileSelectionMonthBarBinding.inflate(LayoutInflater.from(getContext()), mLayout, true);
		mMonthBar = binding.getRoot();
		mMonthRecycler = binding.fileSelectionMonthRecycler;
		if (mMonthRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) mMonthRecycler.getItemAnimator()).setSupportsChangeAnimations(false); // no flash during notifyDataSetChange() anymore
		}

		var layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		DividerItemDecoration itemDecoration =
				new FixedDividerItemDecoration(mMonthRecycler.getContext(), layoutManager.getOrientation());
		itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.medium_padding_divider));
		mMonthRecycler.setLayoutManager(layoutManager);
		mMonthRecycler.addItemDecoration(itemDecoration);
		// The adapter uses the same selection provider as the file selection view, so the bar and
		// the picker share one current key.
		mMonthRecycler.setAdapter(new FileSelectionMonthAdapter(mViewFileSelection.getFileSelectionProvider()));
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = new Bundle();
		b.putBundle("super", super.onSaveInstanceState());
		UtilBundle.marshallInto(b, "assist", mInfoAssistant);
		UtilBundle.marshallInto(b, "calendarium", mCalendarium);
		return b;
	}

	@Override
	public void updateNextButton(ViewButtonNavigationBottomBar bottomBar, int selectionCount) {
		// With nothing selected, the next button is styled as an accented skip/later action.
		// Otherwise it reads next/to overview.
		if (selectionCount == 0) {
			mBottomBar.applyButtonNavigationStyle(R.style.ButtonNavigationStyle_Accented);
			mBottomBar.setNextButtonText(getContext().getString(R.string.button_skip));
			mBottomBar.setNextButtonSubText(getContext().getString(R.string.book_button_later));
		} else {
			mBottomBar.applyButtonNavigationStyle(R.style.ButtonNavigationStyle_CdMain);
			mBottomBar.setNextButtonText(getContext().getString(R.string.button_next));
			mBottomBar.setNextButtonSubText(getContext().getResources().getString(R.string.book_button_to_overview));
		}
	}

	/**
	 * This method is called for the trigger to continue with photos.
	 * It creates a new project with the current selection and opens the editor.
	 *
	 * @param selectedItemIds all currently selected photos.
	 */
	@Override
	public void onContinueWithPhotos(List<Id> selectedItemIds) {
		// Check whether any individual file selection is selected to confirm the navigation.
		FileSelectionProvider provider = mViewFileSelection.getFileSelectionProvider();

		// Kalender:
		// Es muss in jedem FileSelectionKey mindestens ein Foto ausgewählt sein.
		// Sollte mind. ein FileSelectionKey komplett ohne Auswahl existieren, wollen wir fragen ob man wirklich weitergehen möchte.

		boolean showDialogConfirm = false;
		// Stops at the first month that has no selection object or no selected files; one empty
		// month is enough to ask for confirmation.
		for (var key : provider.getAvailableKeys()) {
			var selection = provider.fileSelection(key);

			// Wir zeigen den Dialog zum Bestätigen an, wenn:
			// - keine File Selection gefunden wurde
			// - in der File Selection keine Files ausgewählt sind
			if (selection == null || selection.getCountSelectedFiles() == 0) {
				showDialogConfirm = true;
				break;
			}
		}

		// The dialog only appears when some photos are selected overall. For example, photos
		// chosen only for two months out of twelve trigger it, while an empty selection skips
		// ahead without asking.
		if (showDialogConfirm && !selectedItemIds.isEmpty()) {
			// Alert user: they might miss out not-individually selected files
			DialogBuilderMessage builder = Dlg.buildMessage(getContext())
					.setTitle(R.string.selection_alert_leave_containerbased_selection_title)
					.setMessage(R.string.selection_alert_leave_containerbased_selection);
			// Confirming continues and then closes the dialog; cancelling only closes it, so the
			// user stays on this page.
			builder.addButton(R.string.button_next, dialog -> {
				continueToNextStep(provider, selectedItemIds);
				dialog.dismiss();
			});
			builder.addButtonCancel(Dialog::dismiss);
			builder.create().show();
		} else {
			continueToNextStep(provider, selectedItemIds);
		}
	}

	private void continueToNextStep(FileSelectionProvider provider, List<Id> selectedItemIds) {
		// The generation runs under a waiting dialog whose callback is passed to the calendar
		// generator. Any Throwable that escapes GlobalErrorQueue.run is only logged, and the page
		// stays open.
		WaitingDialog.forProgressRunnable(getContext(), false, null, callback -> {
			try {
				GlobalErrorQueue.run(getContext(), () -> {
					Set<FileSelectionProvider.SelectionPair> selectedPhotos = provider.getSelectedFiles();

					// get all photos in their respective month in a new mapping provider to calendar
					PhotoMappingProviderCalendar mapping = new PhotoMappingProviderCalendar();
					mapping.setStartingMonth(mCalendarium.getStartMonth());

					Map<CalendariumSettings.Month, List<Id>> photosByMonth = new HashMap<>();
					// Only pairs whose photo id is among selectedItemIds are mapped. A month id
					// that getById does not resolve drops the pair.
					for (FileSelectionProvider.SelectionPair pair : selectedPhotos) {
						// only consider selected photos
						if (!selectedItemIds.contains(pair.getId())) {
							continue;
						}

						FileSelectionKey key = pair.getKey();
						var monthId = Integer.parseInt(key.getIdentifier());
						var month = CalendariumSettings.Month.getById(monthId);
						if (month != null) {
							// The month's list is created on its first photo, so months without
							// photos never get a setImages call.
							var photos = MapsKt.getOrPut(photosByMonth, month, () -> new ArrayList<Id>());
							photos.add(pair.getId());
						}
					}

					for (var month : photosByMonth.keySet()) {
						mapping.setImages(month, photosByMonth.get(month));
					}

					// generate project for the current selection with the calendar
					mInfoAssistant.setSelectedPhotos(selectedItemIds);
					// The selected ids are stored on the assistant info before generating, so the
					// generator sees the same list used for the month mapping.
					var project = AutogeneratorCAL.INSTANCE.autoGenerateCalendar(getContext(), mInfoAssistant, mCalendarium, mapping, callback);

					// switch to editor
					ProjectSpecifics.switchToUISEditor(UIStates.UIDirection.Forward, getController(), "goToEditor", project, true);
				});
			} catch (Throwable e) {
				Log.e(UtilProject.class, e);
			}
		});
	}

	/**
	 * Whether the FileSelection Month Bar is visible for the view.
	 */
	private boolean showMonthSelectionForView(View contentView) {
		// A bar-control view decides for itself; any other view shows the bar, and a null view
		// hides it.
		if (contentView instanceof FileSelectionProviderBarControl) {
			return ((FileSelectionProviderBarControl) contentView).isBarVisible();
		}
		return contentView != null; // default: only a missing view doesn't show.
	}

	@Override
	public void onContentChanged(View contentView) {
		super.onContentChanged(contentView);

		View monthBar = mMonthBar;
		if (monthBar != null) {
			boolean monthBarVisible = showMonthSelectionForView(contentView);
			monthBar.setVisibility(monthBarVisible ? View.VISIBLE : View.GONE);
			if (monthBarVisible) {
				// Show hint popup
				monthBar.post(this::showMonthSelectionHintIfNeverSeen);
			}
		}
	}

	private void showMonthSelectionHintIfNeverSeen() {
		// The "didShow" flag in the "MonthSelectionHint" preferences keeps the hint from appearing
		// again once it has been shown.
		SharedPreferences prefs = getContext().getSharedPreferences("MonthSelectionHint", Context.MODE_PRIVATE);
		boolean didHint = prefs.getBoolean("didShow", false);
		if (didHint) {
			return; // Already shown
		}

		FileSelectionProvider fileSelectionProvider = mViewFileSelection.getFileSelectionProvider();
		var keys = fileSelectionProvider.getAvailableKeys();
		// Each early return below leaves the flag unset, so the hint is tried again on a later
		// content change.
		if (keys.size() < 2) {
			return; // Only one month
		}
		int numImages = keys.get(0).getMaximumNumberOfFilesAllowed();
		if (numImages <= 0) {
			return;
		}

		View target = mMonthRecycler.getChildAt(0);
		if (target == null) {
			return; // Not visible!
		}

		String firstMonth = UtilCalendariumSettings.localizedNameFor(keys.get(0).getIdentifier());
		String secondMonth = UtilCalendariumSettings.localizedNameFor(keys.get(1).getIdentifier());
		int marginLarge = getContext().getResources().getDimensionPixelSize(R.dimen.marginLarge);
		// Show hint popup
		PopupOverlayDialog overlay = new PopupOverlayDialog(getContext());
		overlay.getLayout().setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.marginMedium));
		var content = new TextView(getContext());
		content.setPadding(marginLarge, marginLarge, marginLarge, marginLarge);
		// Picks the plural form for the per-month limit, then inserts it with the first two
		// months' names in bold. Newlines are turned into <br> before the HTML is parsed.
		String imageCountText = getContext().getResources().getQuantityString(R.plurals.foto_x, numImages, numImages);
		String text = getContext().getString(R.string.calendar_horizontal_container_hint, imageCountText, "<b>" + firstMonth + "</b>", "<b>" + secondMonth + "</b>");
		content.setText(WDYHtml.fromHtml(text.replace("\n", "<br>"), 63, null, new CustomTagHandler()));
		overlay.setContent(content);
		overlay.setAnchor(target);
		overlay.show();

		// The flag is written only after show(), so only a hint that was actually displayed counts
		// as seen.
		prefs.edit().putBoolean("didShow", true).apply();
	}

	/**
	 * Gives the picker its title: a fixed "choose source" text while navigating sources, otherwise
	 * "<month>: selected/max". The selected count is capped at max, so 5 selected with a maximum
	 * of 3 reads "3/3". If no month name is found, only the count is shown.
	 */
	public static class CalendarTitleProvider implements ViewNewFileSelection.ITitleProvider {
		@Override
		public String getTitle(Context context, boolean isNavigating, String selectionSourceName, FileSelectionProvider provider) {
			if (isNavigating) {
				return context.getResources().getString(de.brilaro.cewe.applib.core.R.string.choose_source);
			}

			StringBuilder builder = new StringBuilder();
			FileSelectionKey key = provider.getCurrentKey();
			var monthName = UtilCalendariumSettings.localizedNameFor(key.getIdentifier());
			if (monthName != null) {
				builder.append(monthName).append(": ");
			}

			var selectedFiles = provider.getCurrentFileSelection().getCountSelectedFiles();
			var maxNumberOfFiles = key.getMaximumNumberOfFilesAllowed();
			builder.append(Math.min(selectedFiles, maxNumberOfFiles)).append("/").append(maxNumberOfFiles);

			return builder.toString();
		}
	}
}
