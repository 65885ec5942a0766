package de.brilaro.cewe.applib.print.util;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The print formats offered for a prints project: online prints (XTCI) from the photo print
 * articles, instant prints at a store (DFM) from the instant print articles that the store's price
 * list prices.
 */
public class UtilPrintTypes {

	/**
	 * The format of the print among the types (by the print's article id), or null.
	 */
	public static PrintType getMatchingPrintFormat(Print print, List<PrintType> printTypes) {
		String articleId = print.articleId().get();
		for (PrintType printType : printTypes) {
			if (printType.getId().equals(articleId)) {
				return printType;
			}
		}
		return null;
	}

	/**
	 * The instant print articles of the resource database. The start screen asks for them on the
	 * main thread too (a restored UIS_MainStart builds its categories there), where the running
	 * resources module's provider is read without waiting for the module.
	 */
	public static List<Integer> getSupportedDfmPrintArticles(Context context) {
		return AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider().getArticles(ArticleCategory.InstantPrint);
	}

	/**
	 * The store's price list for the instant print articles (the store's key account).
	 */
	public static PricelistResponse getPrices(Context context, StoreLocation storeLocation, XTCIService xtci) throws XTCIException {
		List<Integer> articleIds = getSupportedDfmPrintArticles(context);
		return xtci.getBackingXTCI().getPricelistForStore(xtci.getServerData(), xtci.getClientData(), articleIds,
				storeLocation.getKeyaccId().getValue(), articleIds.size());
	}

	/**
	 * The instant print articles that the store prices.
	 */
	public static List<Article> getSupportedDfmPrintArticles(Context context, StoreLocation storeLocation) throws XTCIException, InterruptedException {
		List<Integer> supported = getSupportedDfmPrintArticles(context);
		List<Article> articles = new ArrayList<>();
		PricelistResponse prices = getPrices(context, storeLocation, AbsApplicationCewe.getXtciService(context));
		if (prices.getContent() == null || prices.getContent().getArticles() == null || prices.getContent().getArticles().getArticles() == null) {
			return articles;
		}
		for (Article article : prices.getContent().getArticles().getArticles()) {
			if (supported.contains(article.getId()) && article.getBasePrices() != null
					&& article.getBasePrices().getPrices() != null && !article.getBasePrices().getPrices().isEmpty()) {
				articles.add(article);
			}
		}
		return articles;
	}

	/**
	 * The instant print formats of the project's store; none without a store.
	 */
	public static List<PrintType> getDfmPrintFormats(Context context, CWProject<?> project) throws InterruptedException, XTCIException {
		List<PrintType> types = new ArrayList<>();
		StoreLocation storeLocation = UtilStoreLocation.getStoreLocation(project);
		if (storeLocation == null) {
			return types;
		}
		for (Article article : getSupportedDfmPrintArticles(context, storeLocation)) {
			types.add(PrintType.fromArticleId(context, article.getId()));
		}
		return types;
	}

	public static List<PrintType> getXTCIPrintFormats(Context context) {
		List<PrintType> types = new ArrayList<>();
		for (Integer articleId : UtilXtciPrintArticles.getSupportedPrintArticles(context)) {
			types.add(PrintType.fromArticleId(context, articleId));
		}
		return types;
	}
}
