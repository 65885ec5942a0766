/*
 * Fills a tile for the card event held in a SelectionStateCards with the event's image, title and
 * price. When the tile is chosen, it moves on to the next choice. If the state reports no next
 * choice, it opens the design chooser for the event's design category and article id instead.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

class ViewTile_CardEvent extends AbsViewSelStateTile<SelectionStateCards>
{
	public ViewTile_CardEvent(ViewContext context, SelectionStateCards state,
			ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState)
	{
		super(context, state, listenerSwitchToNextState);
	}

	@Override
	public View initContent()
	{
		CardEvent event = getState().getEvent();

		final ViewTileArticle view = new ViewTileArticle(getContext());

		Forked.fork(() ->
		{
			// The 20 dip padding is converted to pixels and used on all four sides, so the event
			// image sits inset inside the tile.
			int imagePadding = UIProperties.dipToPix(20.0f);
			view.setImagePadding(imagePadding, imagePadding, imagePadding, imagePadding);
			view.setImage(SM.getDSP(), event.getImageId());
			view.setTitle(event.getTitle());
		});
		Forked.fork(() ->
		{
			view.setPrice(event.getPrice());
		});

		return view;
	}

	@Override
	public void switchToNextChoice()
	{
		// A null next choice means the event is the last step of the selection, so the flow leaves
		// this page instead of letting the base class advance.
		if(getState().nextChoice() == null)
		{
			goToNextUIS();
		}
		else
		{
			super.switchToNextChoice();
		}
	}

	private void goToNextUIS()
	{
		CardEvent event = getState().getEvent();
		// The design category and article id both come from the same event that initContent used,
		// so the chooser matches the tile that was shown.
		UtilCard.goToDesignChooser(getContext(), event.getDesignCategory(), event.getArticleId());
	}
}
