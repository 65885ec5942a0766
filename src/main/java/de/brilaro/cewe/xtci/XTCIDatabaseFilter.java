/*
 * Two predicates that say whether a given add-on or article is supported.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;

public interface XTCIDatabaseFilter {

    boolean isAddOnSupported(AddOn addOn);

    boolean isArticleSupported(Article article);

}
