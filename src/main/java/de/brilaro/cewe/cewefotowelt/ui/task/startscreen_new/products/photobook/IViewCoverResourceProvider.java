package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.List;

/**
 * The covers a product can be ordered with, as choices of the assistant, and their names.
 */
public interface IViewCoverResourceProvider {
	List<AbsUISAssistent.AssistentItem> getCovers(Context c, ArticleProvider articleProvider, InfoAssistent settings);

	int getStringForCover(ArticleCover cover);
}
