/*
 * Maps photobook papers to label strings and preview images, and fetches the papers available for
 * an assistant's category. The string and image mappings are static if-chains over ArticlePaper
 * and differ in how they treat unknown papers.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.IViewPaperResourceProvider;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.Item;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The paper resource provider for photobooks.
 */
public class ViewPaperResourceProviderPhotobook implements IViewPaperResourceProvider
{
	/**
	 * Matt and glossy variants of print and photo paper each get their own label;
	 * CalendarPhotopaperGlossy shares the glossy photo paper label, and any other value, null
	 * included, gets the default label.
	 */
	public static int getPaperString(ArticlePaper currentPaper)
	{
		int paperString = 0;

		if (currentPaper == ArticlePaper.BookPrintMatt)
		{
			paperString = R.string.as_paper_print;
		}
		else if (currentPaper == ArticlePaper.BookPrintGlossy)
		{
			paperString = R.string.as_paper_print_glossy;
		}
		else if (currentPaper == ArticlePaper.BookPhotopaperMatt)
		{
			paperString = R.string.as_paper_photopaper;
		}
		else if (currentPaper == ArticlePaper.BookPhotopaperGlossy
				|| currentPaper == ArticlePaper.CalendarPhotopaperGlossy)
		{
			paperString = R.string.as_paper_photopaper_glossy;
		}
		else if (currentPaper == ArticlePaper.BookPrintPremiumMatt)
		{
			paperString = R.string.as_paper_print_premium;
		}
		else if (currentPaper == ArticlePaper.PhotoPaperPremiumMatt)
		{
			paperString = R.string.as_paper_photopaper_premium_matte;
		}
		else
		{
			paperString = R.string.as_paper_default;
		}
		return paperString;
	}


	@Override
	public Map<ArticlePaper, Integer> getMapPapers(ArticleProvider articleProvider,
												   InfoAssistent settings) throws EntityNotFoundException
	{
		// The provider's map is keyed by paper; an empty result is turned into a RuntimeException
		// naming the category, so callers never get an empty map.
		Map<ArticlePaper, Integer> papersCandidate = articleProvider.getCheapestPapers(settings.getCategory());
		if (papersCandidate.size() == 0)
			throw new RuntimeException("There are no Papers for " + settings.getCategory());

		return papersCandidate;
	}


	@Override
	public List<Item> getItems(Context controller) throws Exception
	{
		// Returns a new empty list on every call; no items are offered for photobooks.
		return new ArrayList<>();
	}


	@Override
	public int getImageResourceForPaper(ArticlePaper currentPaper)
	{
		int iconIdPaperType;

		// PhotoPaperPremiumMatt reuses the matt photo paper image. Unlike getPaperString, any
		// paper not listed here, CalendarPhotopaperGlossy included, throws
		// NotYetImplementedException instead of getting a default.
		if (currentPaper == ArticlePaper.BookPrintMatt)
			iconIdPaperType = R.drawable.prod_fb_paper_digi_matt_01;
		else if (currentPaper == ArticlePaper.BookPrintGlossy)
			iconIdPaperType = R.drawable.prod_fb_paper_digi_glanz_01;
		else if (currentPaper == ArticlePaper.BookPhotopaperGlossy)
			iconIdPaperType = R.drawable.prod_fb_paper_fp_glanz_01;
		else if (currentPaper == ArticlePaper.BookPhotopaperMatt)
			iconIdPaperType = R.drawable.prod_fb_paper_fp_matt_01;
		else if (currentPaper == ArticlePaper.BookPrintPremiumMatt)
			iconIdPaperType = R.drawable.prod_fb_paper_digi_prem_matt_01;
		else if (currentPaper == ArticlePaper.PhotoPaperPremiumMatt)
			iconIdPaperType = R.drawable.prod_fb_paper_fp_matt_01;

		else
			throw new NotYetImplementedException();
		return iconIdPaperType;
	}


	@Override
	public int getStringForPaper(ArticlePaper currentPaper)
	{
		return getPaperString(currentPaper);
	}
}
