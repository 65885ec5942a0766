/*
 * Fills a tile offering a blank card in the state's current card format, with a format-specific
 * image, a fixed title string and the blank price for the format's article id. Choosing it skips
 * any further choices. It goes straight to the editor with a new empty CWProjectCard titled with
 * the project name.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_CardEventBlank extends AbsViewSelStateTile<SelectionStateCards>
{

	public ViewTile_CardEventBlank(ViewContext viewContext, SelectionStateCards state)
	{
		// No switch listener is passed, because switchToNextChoice is overridden here and never
		// calls the base version.
		super(viewContext, state, null);
	}

	@Override
	protected View initContent()
	{
		final ViewTileArticle view = new ViewTileArticle(getContext());

		Forked.fork(() ->
		{
			view.setImage(getImageRes());
			view.setTitle(getTitle());
		});
		Forked.fork(() ->
		{
			view.setPrice(getPrice());
		});
		return view;
	}

	private int getImageRes()
	{
		// The image comes from the format rather than an event, since a blank card has no design
		// of its own.
		return getState().getFormat().getBlankImageRes();
	}

	private String getTitle()
	{
		return getContext().getResources().getString(R.string.st_tile_design_blank_start);
	}

	private String getPrice()
	{
		int articleId = getState().getFormat().getArticleId();

		// The price is looked up through UtilCard by the format's article id, not read from a
		// stored value.
		return UtilCard.getBlankCardPrice(getContext(), articleId);
	}

	@Override
	public void switchToNextChoice()
	{
		Class<CWProjectCard> projectClass = CWProjectCard.class;

		// The cast to this app's UIController is needed to reach getCEWE, which supplies the
		// resources module used to build the project.
		UIController uiController = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(getContext());
		String resStringProjectTitle = UtilProject.getProjectName(getContext());
		// The editor gets a factory lambda that creates the empty project from the resources
		// factory, the format's article id and the same title that is passed to the editor.
		UtilProject.goToEditor(projectClass, getContext(), resStringProjectTitle,
				project -> project.createEmpty(uiController.getCEWE().getModule(CWMResources.class)
						.getFactory(), getState().getFormat().getArticleId(), resStringProjectTitle));
	}
}
