/*
 * A UI state where the user picks photos for an assistant-driven book, keeping the picked ids in
 * the shared InfoAssistent and redrawing a bottom bar from that count. The constructor builds the
 * layout, routes the selection view's content and selection callbacks to updateBottomBar and
 * onNewSelection, and preselects the photos the InfoAssistent already holds. onNewSelection
 * remembers the event id of a growing selection. On next, updateTitle names the book after the
 * matching event before the state moves forward to the title state. The saved Bundle holds the
 * InfoAssistent, the event id and the view state, and the Bundle constructor restores them.
 */
package de.brilaro.cewe.applib_book.AutogeneratorPhotoselection;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.states.photoselection.album.INav_AlbumContentPhotoSelection;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentTitlePB;
import de.brilaro.core.collections.Collections;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class UIS_AutogeneratorPhotoselection extends AbsUIS implements AllSourcesAdapter.IChangeRunnable {
	private InfoAssistent mInfoAssistent;
	private ViewButtonNavigationBottomBar mBottomBar;
	private LoadingFrame mFrame;
	ViewNewFileSelection mContent;

	public UIS_AutogeneratorPhotoselection(UIController controller, InfoAssistent infoAssistent) throws SwitchingException {
		super(controller, UIS_AutogeneratorPhotoselection.class.getName());
		setBackgroundColor(getController().getContext().getResources().getColor(R.color.white), false);
		View frame_with_bottombar = ViewGroup.inflate(getContext(), R.layout.uis_frame_with_bottombar, null);
		addView(frame_with_bottombar);
		getActionbarConfigurator().clear().setHierarchyUpAction(item -> {
			goBackToPriorUIState();
		}).apply();

		mInfoAssistent = infoAssistent;
		// A null list is replaced by an empty one, so updateBottomBar and the preselection below
		// can call size and select without a null check.
		if (infoAssistent.getSelectedPhotos() == null) {
			mInfoAssistent.setSelectedPhotos(new ArrayList<>());
		}

		mContent = new ViewNewFileSelection(getContext());
		mContent.setupFileSelection(0);
		mContent.setData(infoAssistent);
		mFrame = frame_with_bottombar.findViewById(R.id.frame_content);
		mBottomBar = frame_with_bottombar.findViewById(R.id.frame_bottom_bar);
		// This runs once before the listeners exist, so the bar already matches the photos handed
		// in with the InfoAssistent.
		updateBottomBar();
		mContent.setContentChangeListener(v -> updateBottomBar());
		mBottomBar.setInfoClickListener(v -> {
			mContent.goToSourceSelection();
		});
		mBottomBar.setNextButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The event lookup in updateTitle runs inside the waiting dialog's runnable, and
				// the view work is posted with main.runLater. If updateTitle throws
				// InterruptedException, runLater is never reached, so the state stays where it is.
				WaitingDialog.forRunnable(getContext(), false, null, () -> {
					try {
						updateTitle(mInfoAssistent);
						main.runLater(() -> {
							View current = mContent.getCurrentView();
							if (current instanceof INav_AlbumContentPhotoSelection) {
								((INav_AlbumContentPhotoSelection) current).bottomBarNext();
							}

							// The current page first gets its own next step, then the controller
							// moves forward to the title state with the same InfoAssistent
							// instance.
							UIStates.setGoingForward(getController(), () -> new UIS_AssistentTitlePB(getController(), mInfoAssistent));
						});
					} catch (InterruptedException e) {
					}
				});
			}

		});
		mBottomBar.hideInfoIcon();
		mBottomBar.centerInfoText(true);

		mContent.addOnSelectionChanged(this);
		// Pushes the stored ids into the view's current selection, so a reopened or restored state
		// shows them as picked.
		mContent.getFileSelectionProvider().getCurrentFileSelection().select(mInfoAssistent.getSelectedPhotos());

		mFrame.switchToView(mContent, null);

	}

	public UIS_AutogeneratorPhotoselection(UIController controller, Bundle state) throws SwitchingException {
		this(controller, UtilBundle.unmarshallFrom(state, "infoAssistent", InfoAssistent.class));
		// This is assigned after the delegating constructor has finished, so the setup done there
		// always sees a null event id.
		mLastMaicEventId = state.getString("lastMaicEventId");
		ViewState.restore(mContent, state);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		UtilBundle.marshallInto(b, "infoAssistent", mInfoAssistent);
		b.putString("lastMaicEventId", mLastMaicEventId);
		ViewState.save(mContent, b);
		return b;
	}

	/**
	 * Does nothing when no event id was recorded or no event has that id. Otherwise the event's
	 * name from MaicService becomes both the title and the name of the book.
	 */
	protected void updateTitle(InfoAssistent infoAssistent) throws InterruptedException {
		if (mLastMaicEventId == null) {
			return;
		}
		MaicService maic = MaicService.getInstance(getContext());

		MaicEvent lastEvent = Collections.first(Arrays.asList(maic.getEvents()), e -> e.getId().equals(mLastMaicEventId));
		if(lastEvent == null){
			return;
		}
		String name = maic.name(lastEvent);
		mInfoAssistent.setTitle(name);
		mInfoAssistent.setName(name);
	}

	protected void updateBottomBar() {
		int countSelected = mInfoAssistent.getSelectedPhotos().size();
		// The add-more link is only active with at least one photo and when the source overview is
		// not showing. For example, 3 photos while ViewAllPhotoSources is current gives empty text
		// and a disabled link.
		boolean hasElements = countSelected != 0 && !(mContent.getCurrentView() instanceof ViewAllPhotoSources);
		if (hasElements) {
			mBottomBar.setInfoText(getContext().getString(R.string.selection_add_more));
			mBottomBar.setInfoClickEnabled(true);
		} else {
			mBottomBar.setInfoText("");
			mBottomBar.setInfoClickEnabled(false);
		}

		// With zero photos the button reads skip/later in the accented style. Otherwise it reads
		// next with a plural subtext, where countSelected is both the quantity and the format
		// argument, e.g. 3 gives the "3 photos" form.
		if (countSelected == 0) {
			mBottomBar.applyButtonNavigationStyle(R.style.ButtonNavigationStyle_Accented);
			mBottomBar.setNextButtonText(getContext().getString(R.string.button_skip));
			mBottomBar.setNextButtonSubText(getContext().getString(R.string.book_button_later));
		} else {
			mBottomBar.applyButtonNavigationStyle(R.style.ButtonNavigationStyle_CdMain);
			mBottomBar.setNextButtonText(getContext().getString(R.string.button_next));
			mBottomBar.setNextButtonSubText(getContext().getResources().getQuantityString(R.plurals.book_title_x_photos, countSelected, countSelected));
		}
	}

	@Override
	protected void goBackToPriorUIState() {
		// give control back to the photoselection content if it feels responsible
		if (mContent.navigateBackwards()) {
			// do nothing else, consumed this
		} else {
			// anything is still selected, so ask for one more time
			if (mContent.getFileSelectionProvider().getSelectedFiles().size() > 0) {
				UtilDialog.showDualOptionDialog(getContext(), () -> {
							// positive: leave
							super.goBackToPriorUIState();
						}, () -> {
							// negative: stay
						}, getContext().getString(R.string.selection_leaving_alert),
						getContext().getString(R.string.yes), getContext().getString(R.string.no), () -> {
							// cancelled: stay, too
						});

			} else {
				// nothing to loose anymore
				super.goBackToPriorUIState();
			}
		}
	}

	@Override
	protected boolean releasePriorStateChange(Runnable r) {
		// im not interested
		return false;
	}

	/**
	 * The press is always reported as handled, so the hardware back key takes the same
	 * confirm-before-leaving path as the up action.
	 */
	@Override
	public boolean dispatchBackButtonClick() {
		goBackToPriorUIState();
		return true;
	}

	@Override
	public void onNewSelection(List<Id> ids, String eventId) {
		// An event id is taken only when nothing was stored or the selection grew, and a null
		// eventId never clears it. For example, 2 stored and 5 new with "e" keeps "e"; going from
		// 5 to 4 with "f" still keeps "e".
		if (mInfoAssistent.getSelectedPhotos() == null || ids.size() > mInfoAssistent.getSelectedPhotos().size()) {
			if (eventId != null) {
				mLastMaicEventId = eventId;
			}
		}
		mInfoAssistent.setSelectedPhotos(ids);
		updateBottomBar();
	}

	/**
	 * Event id behind the last selection growth. It is read by updateTitle and saved and restored
	 * with the state.
	 */
	String mLastMaicEventId = null;
}
