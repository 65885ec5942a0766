/*
 * Fills a product info view for one book format with a title, a subtitle with the minimum page
 * count, a price disclaimer and sorted sub-product infos. setBookConfig resolves the format from a
 * config on a forked thread and passes it to setBookFormat. setBookFormat stores the config as the
 * reconstruction argument, so the view can be rebuilt later through setBookConfig.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewProductInfo_BookFormat extends ViewProductInfo
{
	public ViewProductInfo_BookFormat(Context context)
	{
		this(context, null);
	}


	public ViewProductInfo_BookFormat(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public ViewProductInfo_BookFormat(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// Registers setBookConfig as the rebuild method with no config yet; setBookFormat replaces
		// the null with the current format's config.
		setReconstructionMethod(this::setBookConfig, null);
	}


	public void setBookConfig(final ViewContext viewContext, final BookFormat.Config config)
	{
		// The format lookup runs on a forked thread; a null format leaves the view unchanged, and
		// an interrupt silently drops the update.
		Forked.fork(() -> {
			try
			{
				BookFormat bookFormat = BookFormat.getByConfig(config, viewContext);
				if (bookFormat != null)
				{
					setBookFormat(viewContext, bookFormat);
				}
			}
			catch (InterruptedException e)
			{ /* ignore */ }
		});
	}


	public void setBookFormat(ViewContext viewContext, BookFormat bookFormat) throws InterruptedException
	{
		// Recording the config first means any later rebuild repeats this same format.
		setReconstructionMethod(this::setBookConfig, bookFormat.getConfig());
		// Sub-product infos come from viewContext.getArticleProvider(), while the minimum page
		// count below uses viewContext.getResources().getArticleProvider().
		List<SubProductInfo> subProductInfos = UtilProductInfo.getSortedSubProductInfos(viewContext.getArticleProvider(),
				getContext(), bookFormat.getArticleCategory(), true, true, true, true, false);

		String title = bookFormat.getTitle();
		String productInfo = bookFormat.getSubtitle();
		String pageInfo = null;

		int minPages = bookFormat.getMinPages(viewContext.getResources().getArticleProvider());
		// A count of 0 or less adds no page text.
		if (minPages > 0)
		{
			pageInfo = String.format(getContext().getResources().getString(R.string.st_tile_min_pages), minPages);
		}

		final String subtitle;
		if (pageInfo != null)
		{
			// Joins both parts with a comma and a space; when minPages is not above 0, the
			// subtitle is just the format's subtitle.
			subtitle = String.format("%s, %s", productInfo, pageInfo);
		}
		else
		{
			subtitle = productInfo;
		}

		setTitle(title);
		setSubtitle(subtitle);
		setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, bookFormat.getArticleCategory(),
				PriceListCategories.allCategories()));

		// Each sub-product info is added in the sorted order returned above.
		for (SubProductInfo subProductInfo : subProductInfos)
		{
			addSubProductInfo(subProductInfo, true);
		}
	}
}
