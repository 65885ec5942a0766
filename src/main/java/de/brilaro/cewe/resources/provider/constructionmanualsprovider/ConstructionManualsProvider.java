/*
 * Declares how construction manuals are looked up by article: each product kind has its own
 * getter, keyed by an integer article id, and each signals absence with EntityNotFoundException.
 * Four density queries and a preload step sit alongside the getters. Callers may warm the product
 * cache with preloadProducts before asking for manuals, though no getter requires it. The preload
 * request type is nested in ImplConstructionManuals, so this interface depends on that
 * implementation class.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider;

import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scalar.UnitDensity;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.adventcalendar.ConstructionManualAdventCalendar;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.calendar.ConstructionManualCalendar;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card.ConstructionManualCard;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.cases.ConstructionManualCase;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.directpostcard.ConstructionManualDirectPostcard;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.ConstructionManualEventBox;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.giftshop_products.ConstructionManualGift;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.photoscreen.ConstructionManualPhotoscreen;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.print.ConstructionManualPrint;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative.ConstructionManualPrintCreative;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.core.graphics.Density;

/**
 * Every method takes a plain int article id and leaves caching to the implementation. In
 * ImplConstructionManuals, repeated calls for one id return the same cached manual, except for
 * gift manuals, which are built anew on each call.
 */
public interface ConstructionManualsProvider {

	ConstructionManualAdventCalendar getConstructionManualAdventCalendar(int articleId) throws EntityNotFoundException;

	ConstructionManualCalendar getConstructionManualCalendar(int articleId) throws EntityNotFoundException;

	ConstructionManualCard getConstructionManualCard(int articleId) throws EntityNotFoundException;

	ConstructionManualCase getConstructionManualCase(int articleId) throws EntityNotFoundException;

	ConstructionManualDirectPostcard getConstructionManualDirectPostcard(int articleId) throws EntityNotFoundException;

	ConstructionManualEventBox getConstructionManualEventBox(int articleId) throws EntityNotFoundException;

	/**
	 * In ImplConstructionManuals this is the one getter not backed by an XML file; it is filled
	 * from product data only.
	 */
	ConstructionManualGift getConstructionManualGift(int articleId) throws EntityNotFoundException;

	ConstructionManualPhotobook getConstructionManualPhotobook(int articleId) throws EntityNotFoundException;

	ConstructionManualPoster getConstructionManualPoster(int articleId) throws EntityNotFoundException;

	ConstructionManualPrint getConstructionManualPrint(int articleId) throws EntityNotFoundException;

	ConstructionManualPrintCreative getConstructionManualsPrintCreative(int articleId) throws EntityNotFoundException;

	ConstructionManualPhotoscreen getConstructionManualsPhotoscreen(int articleId) throws EntityNotFoundException;

	/**
	 * In ImplConstructionManuals the green and yellow densities come back in dots per inch, while
	 * getProductionDensity uses dots per millimetre, so convert with getAs before comparing them.
	 */
	Scalar<UnitDensity> getGreenDensity(int articleId) throws EntityNotFoundException;

	/**
	 * Superseded by getProductionDensity. It returns the older Density type, which
	 * ImplConstructionManuals derives from the same sources.
	 */
	@Deprecated Density getProductionResolution(int articleId) throws EntityNotFoundException;

	Scalar<UnitDensity> getProductionDensity(int articleId) throws EntityNotFoundException;

	Scalar<UnitDensity> getYellowDensity(int articleId) throws EntityNotFoundException;

	/**
	 * Checks if ProductArticles for the requested articleIds are available in the cache and preloads them from the XTCI service if necessary.
	 */
	void preloadProducts(ImplConstructionManuals.PreloadProductsRequest request) throws XTCIException, InterruptedException;
}
