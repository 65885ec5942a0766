/*
 * Declares how a view gets its paper data: a map from each paper to an integer for an article
 * provider and assistant, string and image resource ids per paper, and the items for a context.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.Item;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.List;
import java.util.Map;

public interface IViewPaperResourceProvider {
	/**
	 * Lookup may throw EntityNotFoundException, which callers must handle.
	 */
	public Map<ArticlePaper, Integer> getMapPapers(ArticleProvider combinator, InfoAssistent assistent) throws EntityNotFoundException;

	public int getStringForPaper(ArticlePaper paper);

	public int getImageResourceForPaper(ArticlePaper paper);

	public List<Item> getItems(Context context) throws Exception;
}
