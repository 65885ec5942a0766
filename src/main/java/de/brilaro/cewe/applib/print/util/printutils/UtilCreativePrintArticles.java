package de.brilaro.cewe.applib.print.util.printutils;

import android.content.Context;

import java.util.List;

import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;

/**
 * The creative print articles: the articles of the creative print category.
 */
public class UtilCreativePrintArticles {

	public static List<Integer> getSupportedPrintArticles(Context context) {
		return UtilArticles.getArticles(context, ArticleCategory.PrintCreative);
	}

	public static boolean isSupportedPrintArticle(Context context, int articleId, boolean isCheckout) {
		return getSupportedPrintArticles(context).contains(articleId);
	}

	public static String getPhotoprintProductName(Context context) {
		return ProductData.getCreativePrintProductName(context);
	}

	/**
	 * A creative print's layout is made for its format, so its article is kept: true when every
	 * article of the project is still offered.
	 */
	public static boolean convertToSupportedArticles(Context context, CWProject<?> project) {
		for (Integer articleId : project.getArticleIds()) {
			if (!isSupportedPrintArticle(context, articleId, false)) {
				return false;
			}
		}
		return true;
	}
}
