/*
 * Builds the paper choices shown in an assistant, one item per allowed paper, priced from the
 * mapped article's base price and given view and selection order from the matching resource
 * provider item. After the list is built, one item is marked selected and the list is sorted with
 * the assistant's comparator. Any exception is printed, and the list built so far is returned.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.Item;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ViewPaper
{
	
	static public List<AbsUISAssistent.AssistentItem> getPapers(Map<ArticlePaper, Integer> allowedPaper, Context controller, ArticleProvider provider, InfoAssistent assistentItems, IViewPaperResourceProvider viewPaperResourceProvider)
	{
		List<AbsUISAssistent.AssistentItem> assistentList = new ArrayList<AbsUISAssistent.AssistentItem>();
		try
		{
			List<Item> items = null;
			items = viewPaperResourceProvider.getItems(controller);
			for (Map.Entry<ArticlePaper, Integer> entry : allowedPaper.entrySet())
			{
				ArticlePaper paper = entry.getKey();

				AbsUISAssistent.AssistentItem item = new AbsUISAssistent.AssistentItem();
				item.setId(paper.getWdyId());
				// The map value is an article id, used here only for the base price.
				int articleId = entry.getValue();
				item.setMoney(provider.getArticleBasePrice(articleId));

				assistentList.add(item);

				if (items != null)
				{
					for (Item listItem : items)
					{
						// If several items share the id, the last one's orders win.
						if (listItem.getId().equals(item.getId()))
						{
							item.setSelectionOrder(listItem.getSelectOrder());
							item.setOrder(listItem.getViewOrder());
						}
					}
				}
			}
			
			selectedBestCandidate(assistentList, assistentItems);
			
			Collections.sort(assistentList, new AbsUISAssistent.AssistentItemComparator());
			
		} catch (EntityNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Also returned after a failure, then possibly partial and unsorted.
		return assistentList;
	}
	
	// marks the configured paper as selected, otherwise the one with the lowest selection order
	private static void selectedBestCandidate(List<AbsUISAssistent.AssistentItem> assistentItems, InfoAssistent assistentInfo) {
		// Sorts a copy so the caller's order stays; the copy holds the same item objects, so
		// setSelected shows in the caller's list.
		ArrayList<AbsUISAssistent.AssistentItem> items = new ArrayList<AbsUISAssistent.AssistentItem>(assistentItems);
		java.util.Collections.sort(items, (AbsUISAssistent.AssistentItem arg0, AbsUISAssistent.AssistentItem arg1) -> (arg0.getSelectionOrder() - arg1.getSelectionOrder()));
		
		for (int i = 0; i < items.size(); i++)
		{
			AbsUISAssistent.AssistentItem item = items.get(i);
			
			// With no configured paper the loop stops at once, and the lowest selection order
			// wins.
			if (assistentInfo.getPaper() == null)
			break;
			
			if (item.getId().equals(assistentInfo.getPaper().getWdyId()))
			{
				item.setSelected(true);
				return;
			}
		}
		
		(items.get(0)).setSelected(true);
	}
}
