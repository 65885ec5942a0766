/*
 * Provides the screen where the user picks a photo for a mobile case. The constructor first builds
 * the views in init and then restores state from the bundle in restore. restore runs after init
 * because it uses mViewThreads, mFileSelection and mBottomBar. Each selection change reaches
 * onNewSelection, which stores the images in the case state and turns the next button on or off.
 * The next button gets or creates a project off the main thread and then moves the controller
 * forward to the overview. Back presses go to the file selection first and to the controller only
 * if the selection does not consume them.
 */
package de.brilaro.applib_mobilecase.photo_selection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.applib_mobilecase.R;
import de.brilaro.applib_mobilecase.mobilecase_overview.UIS_MobileCaseOverview;
import de.brilaro.applib_mobilecase.model.state.CaseStateProject;
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.view_utils.ViewState;

import java.io.IOException;
import java.util.List;

import std.datasource.abstractions.dao.Id;

// CHECKSTYLE:OFF
public class UIS_MobileCasePhotoselection extends AbsUIS implements AllSourcesAdapter.IChangeRunnable {

	private       CaseStateProject                 mCSP;
	private       ViewNewFileSelection             mFileSelection;
	private       LoadingFrame                     mFrame;
	private       ViewButtonNavigationBottomBar	mBottomBar;
	/**
	 * This limit is passed to setupFileSelection, so at most one photo can be selected.
	 */
	private final int                              PHOTOSELECTION_LIMIT = 1;

	private TriggerCondition mCaseStateReady = new TriggerCondition(main::runNow);
	private ViewThreads      mViewThreads;

	public UIS_MobileCasePhotoselection(UIController controller, Bundle savedInstanceState) throws SwitchingException {
		super(controller, UIS_MobileCasePhotoselection.class.getName());
		init();
		restore(savedInstanceState);
	}

	private void restore(Bundle savedInstanceState) {
		// The bundle is read here without a null check, so the constructor needs a non-null saved
		// state.
		super.onRestoreInstanceState(savedInstanceState.getParcelable("superstate"));
		mCSP = savedInstanceState.getParcelable("casestate");
		ViewState.restore(mFileSelection, savedInstanceState);
		if (mCSP != null) {
			// The case state texts and price are computed on a background thread, and only the
			// view updates are posted back to the main thread.
			mViewThreads.forkIgnoreInterrupt(() -> {
				// The info text has two lines: the combined category and variant title, then the
				// device subtitle.
				String infoText = mCSP.getCombinedCategoryVariantTitle(getContext()) + '\n' +
										  mCSP.getForDeviceSubtitle(getContext());
				String price = mCSP.getPrice(mContext);
				String priceDisclaimer = PriceDisclaimer.getPriceDisclaimer(mContext, PriceDisclaimer.DisclaimerType.NORMAL, true);
				String combinedCategoryVariantTitle = mCSP.getCombinedCategoryVariantTitle(getContext());
				mViewThreads.main(() -> {
					mBottomBar.setInfoText(infoText);
					mBottomBar.setPopupView(QuantitativePriceDetails.simplePrice(combinedCategoryVariantTitle, price, priceDisclaimer).getSimplePopupView(getContext()));
					// Tapping the price popup opens the price list for the mobile case category,
					// starting at its first article category.
					mBottomBar.setPopupClickListener((view) -> PricelistActivity.launch(mContext, PriceListCategories.MOBILECASE.asList(), PriceListCategories.MOBILECASE.getArticleCategories()[0]));
				});
				// Preselecting the first stored image lets a restored case show its photo as
				// selected again; with a limit of one, only the first image matters.
				if (!mCSP.getImages(getContext()).isEmpty()) {

					mFileSelection.getFileSelectionProvider().getCurrentFileSelection().select(mCSP.getImages(getContext()).get(0));
				}
			});
		}
	}

	/**
	 * The keys written here must match the ones read in restore.
	 */
	@Override public Bundle onSaveInstanceState() {
		Bundle ret = new Bundle();
		ret.putParcelable("superstate", super.onSaveInstanceState());
		ret.putParcelable("casestate", mCSP);
		ViewState.save(mFileSelection, ret);
		return ret;
	}

	private void init() {
		// The layout is inflated without a parent and only attached later by addView.
		ConstraintLayout  root           = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.uis_frame_with_bottombar, null);
		mViewThreads = new ViewThreads(root);
		// The up action uses the same handling as the hardware back button.
		getActionbarConfigurator().clear().setHierarchyUpAction(item -> dispatchBackButtonClick()).apply();

		mFrame = root.findViewById(R.id.frame_content);

		mBottomBar = root.findViewById(R.id.frame_bottom_bar);
		// The button stays disabled until onNewSelection receives a non-empty selection.
		mBottomBar.setNextButtonEnabled(false);

		mBottomBar.setNextButtonClickListener(
			(view) -> { Forked.forkRunIgnoreInterrupt(() -> {
				CaseStateProjectExisting project = mCSP.getOrCreateProject(getContext());
				main.runNow(() -> {
					mController.setGoingForward(() -> UIS_MobileCaseOverview.createWithProjectState((UIController) mController, project));
				});
			}); });

		addView(root);

		// The loading view is shown only until the file selection view replaces it a few lines
		// below.
		mFrame.switchToLoadingView();

		mFileSelection = new ViewNewFileSelection(getContext());
		mFileSelection.setupFileSelection(PHOTOSELECTION_LIMIT);
		// Registering this class makes the file selection call onNewSelection on every change.
		mFileSelection.addOnSelectionChanged(this);
		mFrame.switchToView(mFileSelection, null);

	}

	@Override public void onNewSelection(List<Id> newSelection, String root) {
		// An empty selection disables the next button, so the user cannot move forward without a
		// photo.
		if (!newSelection.isEmpty()) {
			try {
				mCSP.setImages(getContext(),newSelection);
			} catch (IOException ignored) {
			}
			mBottomBar.setNextButtonEnabled(true);
		} else {
			mBottomBar.setNextButtonEnabled(false);
		}
	}

	@Override public boolean dispatchBackButtonClick() {
		// navigateBackwards returns true when it consumed the back press inside the selection
		// view; only otherwise does the controller go back.
		if (mFileSelection.navigateBackwards()) {
			return true;
		}

		return mController.goBackward();
	}
}
