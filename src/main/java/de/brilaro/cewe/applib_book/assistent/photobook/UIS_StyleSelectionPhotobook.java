/*
 * Assistant step that hosts the photobook style selection fragment and turns its result into the
 * next step. The fragment reports price, next-button state and next-button text through a Signals
 * object that it holds by weak reference. Each callback posts its button-bar change to the main
 * thread. On next, an assistant with no selected photos gets a book generated automatically behind
 * a progress overlay and then opens the photobook overview. With selected photos it opens the page
 * configuration step instead.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

import android.os.Bundle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.ProgressDialogOverlay;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib_book.autogenerator.UIS_AutoGenConfigurePages;
import de.brilaro.cewe.applib_book.overview.UIS_PhotobookOverview;
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureProgressCallback;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.GlobalErrorQueue;

import java.lang.ref.WeakReference;

import kotlin.collections.CollectionsKt;

public class UIS_StyleSelectionPhotobook extends AbsFragmentUIS<StyleSelectionFragmentPhotobook> {

	/**
	 * Kept in a field because the fragment receives only a WeakReference; without this strong
	 * reference the listener could be garbage collected and the updates would stop.
	 */
	private StyleSelectionFragmentPhotobook.Signals fragmentSignals = new StyleSelectionFragmentPhotobook.Signals() {
		@Override
		public void updatePrice(QuantitativePriceDetails price) {
			// Every button-bar change here goes through main.runLater, so it runs on the main
			// thread whichever thread the fragment calls from.
			main.runLater(() -> {
				getButtonBar().setInfoText(price.getTotalPrice());
				getButtonBar().setPopupView(price.getSimplePopupView(getContext()));
				// Tapping the price popup opens the price list restricted to the photobook
				// category.
				getButtonBar().setPopupClickListener(view -> PricelistActivity.launch(view.getContext(), CollectionsKt.listOf(PriceListCategories.PHOTOBOOK), null));
			});
		}

		@Override
		public void buttonBarEnabled(boolean enabled) {
			main.runLater(() -> {
				getButtonBar().setNextButtonEnabled(enabled);
			});
		}

		@Override
		public void buttonBarNextText(CharSequence next, CharSequence subText) {
			main.runLater(() -> {
				getButtonBar().setNextButtonText(next);
				getButtonBar().setNextButtonSubText(subText);
			});
		}
	};

	public UIS_StyleSelectionPhotobook(UIController controller, InfoAssistent infoAssistant) throws SwitchingException {
		super(controller, StyleSelectionFragmentPhotobook::new, R.id.UISStyleSelection);
		// For a new step the settings are handed to the fragment with display. The Bundle
		// constructor below skips display and only re-registers the signals and the next listener.
		getFragmentView().withFragment(frag -> {
			frag.display(infoAssistant);
			signals(frag);
			getButtonBar().setNextButtonClickListener(view -> { next(); });
		});
		// The next button starts disabled and is enabled only through the fragment's
		// buttonBarEnabled signal.
		buttonBar();
		actionBar();
	}

	public UIS_StyleSelectionPhotobook(UIController controller, Bundle b) throws SwitchingException {
		super(controller, StyleSelectionFragmentPhotobook::new, R.id.UISStyleSelection, b);
		getFragmentView().withFragment(frag -> {
			signals(frag);
			getButtonBar().setNextButtonClickListener(view -> { next(); });
		});
		buttonBar();
		actionBar();
	}

	private void buttonBar() {
		showButtonBar();
		getButtonBar().setNextButtonEnabled(false);
		getButtonBar().hideInfoIcon();
		getButtonBar().centerInfoText(true);
	}

	private void actionBar() {
		final UIController.CWActionbarConfigurator cfg = getActionbarConfigurator();
		cfg.setHierarchyUpAction(item -> dispatchBackButtonClick());
		cfg.enableSideMenu(getStandardSideMenu(true));
		cfg.setTitle(R.string.as_timeline_style);
		cfg.apply();
	}

	private void next() {
		getFragmentView().withFragment(frag -> {
			final InfoAssistent assistant = frag.getInfoAssistant();
			// An empty photo selection means the book is generated automatically; otherwise the
			// user configures pages next.
			final boolean autogenerate = assistant.getSelectedPhotos().isEmpty();
			if (autogenerate) {
				createBook(assistant);
			} else {
				configurePages(assistant);
			}
		});
	}

	private void signals(StyleSelectionFragmentPhotobook frag) {
		frag.register(new WeakReference<>(fragmentSignals));
	}

	private void configurePages(InfoAssistent assistant) {
		main.runLater(() -> {
			UIStates.setGoingForward(getController(), () -> new UIS_AutoGenConfigurePages(getController(), assistant));
		});
	}

	private void createBook(InfoAssistent assistant) {
		main.runLater(() -> {
			// The overlay cannot be cancelled, and it is dismissed on both the success path and
			// the failure path.
			final ProgressDialogOverlay progress = new ProgressDialogOverlay(getContext());
			progress.setTitle(R.string.please_wait);
			progress.setDescription(R.string.wait_prepare_project);
			progress.setCancelable(false);
			progress.show();
			// Generation runs on a forked thread, so future.get() blocks that thread rather than
			// the main thread until the book is ready.
			Forked.forkRunIgnoreInterrupt(() -> {
				try {
					// Any Throwable escaping this block is logged and the overlay is dismissed
					// without navigating.
					GlobalErrorQueue.run(getContext(), () -> {
						ListenableProgressFuture<Float, CWProjectBook> future = Autogenerator.autoGenerateProject(getContext(), assistant);
						future.addCallback(new FutureProgressCallback<Float, CWProjectBook>() {
							@Override
							public void onProgressUpdate(Float val) {
								main.runLater(() -> {
									progress.progress(val);
								});
							}

							@Override
							public void onFailure(Throwable throwable) {

							}

							@Override
							public void onSuccess(CWProjectBook result) {

							}
						});
						CWProjectBook book = future.get();
						main.runLater(() -> {
							// Navigation to the overview for the new book's id is set before the
							// overlay is dismissed, both on the main thread.
							getController().setGoingForward(() -> new UIS_PhotobookOverview(getController(), book.getId(), true));
							progress.dismiss();
						});
					});
				} catch (Throwable t) {
					Log.e(UIS_StyleSelectionPhotobook.class, t);
					main.runLater(() -> {
						progress.dismiss();
					});
				}
			});
		});
	}
}
