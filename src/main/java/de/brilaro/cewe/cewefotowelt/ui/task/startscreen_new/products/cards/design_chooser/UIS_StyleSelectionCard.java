/*
 * Hosts the card style selection fragment as a UI state and turns a picked style into a new card
 * project. A fresh instance displays an InfoCard built from the article number and design
 * category, while a restored instance only re-attaches. Both constructors register the signal
 * listener and set up the action bar. On selection, a blocking progress overlay is shown and the
 * design is fetched by the style id's last segment. A project is then built in the background, and
 * on the main thread the overlay is dismissed. The flow then either switches forward to the
 * project or shows an error dialog.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser;

import android.os.Bundle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.ProgressDialogOverlay;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.UtilCard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.ProgressCallback;

import java.lang.ref.WeakReference;

import std.Result;
import std.datasource.DSErr;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.datasource.abstractions.dao.Id;

public class UIS_StyleSelectionCard extends AbsFragmentUIS<StyleSelectionFragmentCard>
{

	public UIS_StyleSelectionCard(UIController controller, int articleNr, DesignCategory designCategory)
			throws SwitchingException
	{
		// The fragment is created through the constructor reference, and R.id.UISStyleSelection
		// identifies this state.
		super(controller, StyleSelectionFragmentCard::new, R.id.UISStyleSelection);

		getFragmentView().withFragment(fragment ->
		{
			fragment.display(new StyleSelectionFragmentCard.InfoCard(articleNr, designCategory), null);
			signals(fragment);
		});
		actionBar();
	}

	public UIS_StyleSelectionCard(UIController controller, Bundle saveState) throws SwitchingException
	{
		super(controller, StyleSelectionFragmentCard::new, R.id.UISStyleSelection, saveState);

		// Unlike the other constructor, display is not called here, so the fragment is not given a
		// new InfoCard.
		getFragmentView().withFragment(fragment -> { signals(fragment); });
		actionBar();
	}

	private void actionBar()
	{
		UIController.CWActionbarConfigurator actionbar = getActionbarConfigurator();
		// The up arrow runs goBackUpAction, and the side menu and title are applied together by
		// apply().
		actionbar.setHierarchyUpAction((m) -> goBackUpAction());
		actionbar.enableSideMenu(getStandardSideMenu(true));
		actionbar.setTitle(R.string.as_timeline_style);
		actionbar.apply();
	}

	/**
	 * This field holds the listener strongly, because signals registers it only through a
	 * WeakReference. Without the field it could be collected and selections would be lost.
	 */
	private StyleSelectionFragmentCard.Signals fragmentSignals = new StyleSelectionFragmentCard.Signals()
	{
		@Override
		public void styleSelected(StyleSelectionFragmentCard.InfoCard infoCard, Id styleId)
		{
			/**
			 * 1. UI ressourcen holen 2. Template erstellen 3. In editor wechseln
			 */

			final ProgressDialogOverlay overlay = new ProgressDialogOverlay(getContext());

			overlay.setTitle(R.string.please_wait);
			overlay.setDescription(R.string.wait_prepare_project);
			// The overlay cannot be cancelled, so the user waits until the final main-thread step
			// dismisses it on success or error.
			overlay.setCancelable(false);
			overlay.show();
			ProgressCallback callback = new ProgressCallback<Float>()
			{
				@Override
				public void notifyProgress(Float progress)
				{
					// Progress is reported from the project creation that runs in the background
					// step, so updates are posted to the main thread before touching the overlay.
					main.runLater(() ->
					{
						overlay.progress(progress);
					});
				}

				// interrupt does nothing and isInterrupted always returns false, so project
				// creation cannot be stopped through this callback.
				@Override
				public void interrupt()
				{
				}

				@Override
				public boolean isInterrupted()
				{
					return false;
				}
			};

			// The chain has three steps. It fetches the design, builds the project on a background
			// executor, then handles the result on the main executor.
			Forked.forkIgnoreInterrupt(() ->
					AbsApplicationCewe.getCeweResources(getContext())
							.getDlcManager()
							.getDesign(styleId.getLastSegment())
							.<CWProject>whenDone(Exec.inBackground(), dlcResult ->
							{
								if(dlcResult.isOk())
								{
									// The double cast reinterprets the provider's result as
									// Result<CWProject, DSErr> so it fits the chain's declared
									// type.
									return (Result<CWProject, DSErr>) (Result<?, DSErr>) createIProjectDataProvider(infoCard).createProjectWithDesign(dlcResult.get(), callback);
								}
								// A failed design fetch forwards its error unchanged, so the main
								// step has a single error path for both failures.
								return Result.err(dlcResult.getErr());
							})
							.whenDone(Exec.inMain(), projectResult ->
							{
								// Dismissing first ensures the overlay never remains on screen
								// after either outcome.
								overlay.dismiss();
								if(projectResult.isOk())
								{
									ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward,
											(UIController) mController,
											"coming from UIS_StyleSelectionCard",
											projectResult.get(),
											true);
								}
								else
								{
									// The exception dialog gets an empty dismiss listener, so
									// closing it leaves the user on the style selection.
									DefaultFutureManager.showExceptionDialog(
											UIS_StyleSelectionCard.this.getContext(), projectResult.getErr(),
											null,
											null,
											(Dialog.ListenerOnDismiss<Dialog<?>>) (dialog, cancel) ->
											{
											});
								}

								// The chain's final value is not used, so null is returned.
								return null;
							}));
		}
	};

	private void signals(StyleSelectionFragmentCard fragment)
	{
		SimpleEvent.register(fragment.getSignals(), new WeakReference<>(fragmentSignals));
	}

	/**
	 * A new provider is created for each selection from the info card's article number. The chosen
	 * design is supplied separately to createProjectWithDesign.
	 */
	public UtilCard.IProjectDataProvider createIProjectDataProvider(StyleSelectionFragmentCard.InfoCard infoCard)
	{
		return new UtilCard.DefaultProjectDataProvider(getContext(), infoCard.getArticleNr());
	}
}
