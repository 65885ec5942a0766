/*
 * Fills a tile for the card format in a SelectionStateCards with its image, title, price and a
 * reworked subtitle. It also adds an info action that opens a product info dialog for that format.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

class ViewTile_CardFormat extends AbsViewSelStateTile<SelectionStateCards>
{

	public ViewTile_CardFormat(ViewContext context, SelectionStateCards state,
			ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState)
	{
		super(context, state, listenerSwitchToNextState);
	}

	@Override
	public View initContent()
	{
		CardFormat format = getState().getFormat();

		final ViewTileArticle view = new ViewTileArticle(getContext());

		Forked.fork(() ->
		{
			view.setImage(format.getImageRes());
			view.setTitle(format.getTitle());
			// The last comma in the subtitle becomes " |", and any earlier commas stay as they
			// are.
			view.setSubtitle(replaceLast(format.getSubtitle(), ",", " |"));

			view.setInfoAction(() ->
			{
				showProductInfo();
			});
		});

		Forked.fork(() ->
		{
			view.setPrice(format.getPrice());
		});

		return view;
	}

	/**
	 * Replaces only the final occurrence of substring. For example, ("A, B, C", ",", " |") finds
	 * index 4 and returns "A, B | C". A null string returns null, and a string without a match is
	 * returned unchanged.
	 */
	private String replaceLast(String string, String substring, String replacement)
	{
		if(string == null)
			return null;
		int index = string.lastIndexOf(substring);
		if(index == -1)
			return string;
		// Adding substring.length() skips the matched text, so the rest after it is kept without
		// duplication.
		return string.substring(0, index) + replacement + string.substring(index + substring.length());
	}

	private void showProductInfo()
	{
		Forked.fork(() ->
		{
			ViewProductInfo_CardFormat viewProductInfo = new ViewProductInfo_CardFormat(getContext());

			try
			{
				// The dialog is only shown when setCardFormat finishes. If it is interrupted, the
				// exception is swallowed and nothing appears.
				viewProductInfo.setCardFormat(getViewContext(), getState().getFormat());

				viewProductInfo.showAsDialog();
			}
			catch(InterruptedException e)
			{
				// ignore
			}
		});
	}
}
