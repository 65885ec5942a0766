/*
 * Shows one cover option as a tile inside the photobook selection flow and moves on when it is
 * picked. initContent returns the tile at once and fills it from two forked tasks: one sets the
 * image and title, the other the page-range subtitle and the price. When the selection state has
 * no further choice, goToAssistant opens the autogenerator photo selection with an InfoAssistent
 * built from the chosen format, paper and cover.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib_book.AutogeneratorPhotoselection.UIS_AutogeneratorPhotoselection;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_BookCover extends AbsViewSelStateTile<SelectionStatePhotobook>
{
	public ViewTile_BookCover(ViewContext viewContext, SelectionStatePhotobook state,
							  ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState)
	{
		super(viewContext, state, listenerSwitchToNextState);
	}


	@Override
	public View initContent()
	{
		BookCover cover = getState().getCover();

		ViewTileArticle vta = new ViewTileArticle(getContext());

		// The two forks run independently, so image and title may appear before or after subtitle
		// and price.
		Forked.fork(() -> {
			vta.setImage(cover.getImageRes());
			vta.setTitle(cover.getTitle());
		});

		Forked.fork(() -> {
			String subtitle = getSubtitlePages(cover);
			String price = cover.getPrice();
			vta.setSubtitle(subtitle);
			vta.setPrice(price);
		});

		return vta;
	}


	private String getSubtitlePages(BookCover cover)
	{
		try
		{
			// The page range comes from the cover's article; if that article is not found, the
			// subtitle is null.
			Article article = getViewContext().getArticleProvider()
					.getArticleById(cover.getArticleId());

			int minPages = article.getMinPages();
			int maxPages = article.getMaxPages();

			// The range is joined with an HTML en-dash entity, for example 26 and 154 give
			// "26&ndash;154".
			String pages = String.format("%d&ndash;%d", minPages, maxPages);
			return getContext().getResources().getString(R.string.as_tooltip_number_page, pages);
		}
		catch (EntityNotFoundException e)
		{
			return null;
		}
	}


	@Override
	public void switchToNextChoice()
	{
		// A null next choice means the cover was the last step, so the flow leaves the tiles for
		// the assistant instead of showing another choice page.
		if (getState().nextChoice() == null)
		{
			goToAssistant();
		}
		else
		{
			super.switchToNextChoice();
		}
	}


	public void goToAssistant()
	{
		// The shared controller instance is cast to this app's UIController subclass, so it must
		// be of that type.
		UIController uiController = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(getViewContext().getContext());
		uiController.setGoingForward(() -> new UIS_AutogeneratorPhotoselection(uiController, getSettings()));
	}


	private InfoAssistent getSettings()
	{
		SelectionStatePhotobook state = getState();

		// Category and meta group come from the format, paper from the paper choice, and both
		// cover and article id from the cover.
		InfoAssistent settings = new InfoAssistent(state.getFormat().getArticleCategory(),
				state.getFormat().getMetaGroup());
		settings.setPaper(state.getPaper().getArticlePaper());
		settings.setCover(state.getCover().getArticleCover());
		settings.setIdArticle(state.getCover().getArticleId());
		return settings;
	}
}
