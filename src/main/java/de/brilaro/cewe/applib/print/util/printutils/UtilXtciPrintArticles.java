package de.brilaro.cewe.applib.print.util.printutils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.text.UtilText;
import de.brilaro.property.Property;

/**
 * The photo print articles ordered online (XTCI): the articles of the photo print category.
 */
public class UtilXtciPrintArticles {

	/**
	 * The print list fixes its article ids on the main thread, once the resources are loaded.
	 */
	public static List<Integer> getSupportedPrintArticles(Context context) {
		return AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider().getArticles(ArticleCategory.Photoprint);
	}

	public static boolean isSupportedPrintArticle(Context context, int articleId, boolean isCheckout) {
		return getSupportedPrintArticles(context).contains(articleId);
	}

	public static String getPhotoprintProductName(Context context) {
		return ProductData.getDefaultPhotoprintProductName(context);
	}

	/**
	 * The article id of the first offered photo print article; empty when none is offered.
	 */
	public static String getStandardFormat(Context context) {
		List<Integer> articles = getSupportedPrintArticles(context);
		return articles.isEmpty() ? "" : Integer.toString(articles.get(0));
	}

	public static PrintAspectRatio getStandardAspectRatio(Context context) {
		return PrintAspectRatio.CLASSIC;
	}

	/**
	 * An empty or no longer offered article id becomes the standard format.
	 */
	public static void fixArticleId(Context context, Property<String> articleId) {
		if (UtilText.isEmpty(articleId.get()) || !isSupported(context, articleId.get())) {
			articleId.set(getStandardFormat(context));
		}
	}

	/**
	 * Moves the prints whose article is no longer offered to the standard format and writes the
	 * project's articles; false when the project has no model.
	 */
	public static boolean convertToSupportedArticles(Context context, CWProject<?> project) {
		CWProjectAbstractPrints prints = (CWProjectAbstractPrints) project;
		if (!prints.getModel().isPresent()) {
			return false;
		}
		List<String> ids = new ArrayList<>();
		for (Print print : prints.getPrints()) {
			fixArticleId(context, print.articleId());
			if (!ids.contains(print.articleId().get())) {
				ids.add(print.articleId().get());
			}
		}
		prints.save(CWProject.SafeKind.Auto, tx -> CWProjectIndex.writeProjectArticles(tx, new DTArticles(DTArticles.CWArticles.create(ids.toArray(new String[0])))));
		return true;
	}

	private static boolean isSupported(Context context, String articleId) {
		try {
			return getSupportedPrintArticles(context).contains(Integer.parseInt(articleId));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
