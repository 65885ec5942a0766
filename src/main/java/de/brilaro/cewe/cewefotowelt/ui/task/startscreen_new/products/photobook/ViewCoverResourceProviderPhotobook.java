/*
 * Supplies the cover choices for the photobook assistant. getCovers turns the provider's
 * cover-to-article map into assistant items priced by each article's base price, marks one as
 * selected and sorts them for display. It also maps covers to label strings and resolves the
 * article id for a category, cover and paper.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Designed for photobooks.
 */
public class ViewCoverResourceProviderPhotobook implements IViewCoverResourceProvider
{

	@Override
	public List<AbsUISAssistent.AssistentItem> getCovers(Context c, ArticleProvider articleProvider,
											InfoAssistent settings)
	{
		ArrayList<AbsUISAssistent.AssistentItem> covers = new ArrayList<AbsUISAssistent.AssistentItem>();

		try
		{
			// Each entry maps a cover to an article id, and that id is used below for the base
			// price.
			Map<ArticleCover, Integer> coversList = articleProvider.getCovers(settings.getCategory(),
					settings.getPaper());

			for (Map.Entry<ArticleCover, Integer> cover : coversList.entrySet())
			{
				ArticleCover currentCover = cover.getKey();

				AbsUISAssistent.AssistentItem assistentItem_i = new AbsUISAssistent.AssistentItem();
				// The enum name becomes the item id, which selectedBestCandidate later compares
				// with settings.getCover().name().
				assistentItem_i.setId(currentCover.name());
				assistentItem_i.setMoney(articleProvider.getArticleBasePrice(cover.getValue()));

				covers.add(assistentItem_i);
			}
		}

		catch (EntityNotFoundException e)
		{
			// Lookup errors are only printed, so the method still returns the items built before
			// the error, possibly none.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Selection runs before the display sort; because it marks the shared item objects, the
		// flag survives that sort.
		selectedBestCandidate(covers, settings);

		Collections.sort(covers, new AbsUISAssistent.AssistentItemComparator());

		return covers;
	}


	/*
	 * Selects the cover matching the settings, otherwise the first one by selection order.
	 */
	protected void selectedBestCandidate(List<AbsUISAssistent.AssistentItem> covers, InfoAssistent settings)
	{
		// Sorting a copy keeps the caller's list order unchanged; for selection orders 3, 1, 2 the
		// copy holds 1, 2, 3.
		List<AbsUISAssistent.AssistentItem> sortedCovers = new ArrayList<AbsUISAssistent.AssistentItem>(covers);
		Collections.sort(sortedCovers, (o1, o2) -> {
			return o1.getSelectionOrder() - o2.getSelectionOrder();
		});

		for (int i = 0; i < sortedCovers.size(); i++)
		{
			AbsUISAssistent.AssistentItem page = sortedCovers.get(i);
			if (settings.getCover() == null)
				break;
			else if (page.getId().equals(settings.getCover().name()))
			{
				page.setSelected(true);
				return;
			}
		}

		// With a cover set but no matching id, the item with the lowest selection order gets
		// selected; with no cover set, nothing is selected.
		if (settings.getCover() != null && !sortedCovers.isEmpty())
		{
			sortedCovers.get(0).setSelected(true);
		}
	}


	public static int getCoverString(ArticleCover currentCover)
	{
		final int coverString;
		// Hard, Soft and Booklet have their own labels; any other value, null included, gets the
		// default label.
		if (currentCover == ArticleCover.Hard)
		{
			coverString = R.string.as_cover_hard;
		}
		else if (currentCover == ArticleCover.Soft)
		{
			coverString = R.string.as_cover_soft;
		}
		else if (currentCover == ArticleCover.Booklet)
		{
			coverString = R.string.as_cover_booklet;
		}
		else
		{
			coverString = R.string.as_cover_default;
		}
		return coverString;
	}


	@Override
	public int getStringForCover(ArticleCover currentCover)
	{
		return getCoverString(currentCover);
	}


	public int findArticleId(ArticleProvider articleProvider, InfoAssistent settings)
	{
		int articleId = 0;

		try
		{
			// A failed lookup is rethrown unchecked, so the method only ever returns an id that
			// was found.
			articleId = articleProvider
					.getArticle(settings.getCategory(), settings.getCover(), settings.getPaper())
					.getId();
		}
		catch (EntityNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return articleId;
	}
}
