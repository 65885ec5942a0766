/*
 * Shows a start-screen tile for the calendar selection state and moves the user on when it is
 * tapped. initContent returns the tile view at once, then fills in image, texts, price and info
 * action from the last selected option in work held in mInit. onDetachedFromWindow interrupts that
 * work. switchToNextChoice first tries to advance to another choice step; when none is left, the
 * chosen categories must match exactly one article, which then opens advent-calendar photo
 * selection or calendar style selection.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UIS_AdventCalendarAssistPhotoselection;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UIS_StyleSelectionCalendar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.List;

public class CalendarTile extends AbsViewSelStateTile<SelectionStateCalendar> {

	/**
	 * Thread running the content fill; kept so detaching the view can interrupt it.
	 */
	Thread mInit;

	public CalendarTile(ViewContext ctx, SelectionStateCalendar state, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState, SelectionStateCalendar.Option defaultValue) {
		super(ctx, state, listenerSwitchToNextState);
	}

	@Override protected synchronized View initContent() {
		final ViewTileArticle view = new ViewTileArticle(getContext());

		// The previous thread is passed in with the job and the returned one replaces it, so a
		// later detach interrupts the current fill.
		mInit = ThreadUtils.switchThread(mInit, () -> {
			try {
				SelectionStateCalendar.Option option = getState().getOptionSelectedLast();

				view.setImage(option.image);
				// A resource id of 0 means the option has no title, so the string lookup is
				// skipped.
				if(option.title!=0)
					view.setTitle(getContext().getResources().getString(option.title));

				if(option.subtext != 0)
					view.setSubtitle(getContext().getResources().getString(option.subtext));

				if(option.showPrice) {
					ArticleProvider resShop = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
					// The price shown is the lowest across every article matching the categories
					// chosen so far.
					List<Integer> sortedArticleIDs = resShop.getArticlesByCategories(getState().mChoicesMade);

					String p = UtilProductInfo.getLowestPrice(sortedArticleIDs, resShop, getContext(), false);
					view.setPrice(p);
				}

				// The info dialog gets the whole selection state, not just this option.
				if(option.infoText != 0 || option.useSubProductInfo)
					view.setInfoAction(() -> {
						ViewProductInfoCalendar info = new ViewProductInfoCalendar(getContext());
						info.setState(getState());
						info.showAsDialog();

					});


			} catch (InterruptedException e) {
                // don't set the state
			}
		});


		return view;
	}

	@Override protected void onDetachedFromWindow() {
		// A local copy makes the null check and the interrupt use the same thread even if mInit is
		// replaced meanwhile.
		Thread init = mInit;
		if(init!=null)
			init.interrupt();

		super.onDetachedFromWindow();
	}

	@Override public void switchToNextChoice() {

		SelectionStateCalendar state     = getState();
		// False means no further choice step remains, so the choices made must now name the
		// article.
		boolean                performed = UtilSelectionState.switchToNextChoice(getViewContext(), state);

		if (!performed) {

			final ArticleCategory[] categories = state.mChoicesMade;
			List<Integer> sortedArticleIDs = getViewContext().getArticleProvider().getArticlesByCategories(categories);

			// Zero or several matching articles leave no single article to open, so this is
			// treated as an error.
			if (sortedArticleIDs.size() != 1)
				throw new IllegalStateException("num of articles != 1");

			final int articleID = sortedArticleIDs.get(0);


			// Only the first chosen category decides the route: AdventCalendar goes to photo
			// selection, any other calendar to style selection.
			if (categories[0] == ArticleCategory.AdventCalendar) {
				UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), () -> {
					Bundle bundle = UIS_AdventCalendarAssistPhotoselection.createBundle(getContext(), articleID);
					return new UIS_AdventCalendarAssistPhotoselection(UIController.getInstance(getContext()), bundle);
				});
			}
			else {
				final UIController controller = UIController.getInstance(getContext());
				UIController.getInstance(getContext()).setGoingForward(() -> new UIS_StyleSelectionCalendar(controller, articleID));
			}
		}


	}

}
