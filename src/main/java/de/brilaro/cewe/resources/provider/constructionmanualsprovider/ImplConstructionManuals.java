/*
 * Loads construction manuals per article from XML files in a data-source pool, completes some of
 * them with article or product data, and caches the results in memory. A row in
 * production_definitions maps each article id to an XML path. getGeneric and
 * getConstructionManualJustDensity read that file and unmarshal it as the requested class. Manuals
 * implementing RequiresUpdateFromArticle or RequiresUpdateFromXTCI are then completed from the
 * article provider or from a ProductArticle, which getProductArticle takes from memory, then the
 * XTCI cache, then the XTCI service. Poster articles read densities from the poster manual and
 * fall back to the density-only view. preloadProducts fills the XTCI cache for a list of ids and
 * records when it did so.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider;

import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scalar.UnitDensity;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.internal.XtciCache;
import de.brilaro.cewe.resources.internal.XtciCache.ItemAccessor;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.ConstructionManualJustDensity;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.RequiresUpdateFromArticle;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.RequiresUpdateFromXTCI;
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
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.cewe.xtci.model.ProductsResponse;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.graphics.Density;
import de.brilaro.core.log.Log;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.w3c.dom.Document;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Path;

public class ImplConstructionManuals implements ConstructionManualsProvider {

	/**
	 * Prepared once in the constructor and shared by both XML loaders. Both are synchronized on
	 * this object, so the parameter set on the statement and the rows read from it never
	 * interleave between threads.
	 */
	private final PreparedStatement query;
	private final DataSourcePool vfsArticles;
	private final XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
	/**
	 * Holds one finished manual per article id, whichever class first loaded it; getGeneric
	 * returns it cast to the class of the current call.
	 */
	private final Map<Integer, Object> cache = new HashMap<>();
	/**
	 * Density-only views of the same XML files, kept apart from cache because the same id is
	 * unmarshalled here as a different class.
	 */
	private final Map<Integer, ConstructionManualJustDensity> cache2 = new HashMap<>();
	/**
	 * Guarded by its own map lock; getProductArticle is reached from inside getGeneric and
	 * from getConstructionManualGift, which holds no lock.
	 */
	private final Map<Integer, ProductArticle> productCache = Collections.synchronizedMap(new HashMap<>());
	private final CWResourcesFactory resources;
	private final XtciCache xtciCache;

	/**
	 * The statement is prepared on the given connection here; an SQLException from that step
	 * aborts construction.
	 */
	public ImplConstructionManuals(CWResourcesFactory resources, Connection connection, final DataSourcePool vfsArticles) throws SQLException {
		this.resources = resources;
		this.xtciCache = new XtciCache(resources.getXtciService(), resources.getResources());
		query = connection.prepareStatement("SELECT * FROM production_definitions WHERE articleId=?");
		this.vfsArticles = vfsArticles;
	}

	@Override public ConstructionManualDirectPostcard getConstructionManualDirectPostcard(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualDirectPostcard.class);
	}

	/**
	 * Returns the cached object when present. Otherwise it looks up the XML path, unmarshals the
	 * file as clazz, completes it and caches it. The instance lock covers the shared statement and
	 * cache, and also the article or product lookups the completion step makes, so a service call
	 * made there blocks other manual lookups on this instance.
	 */
	private synchronized <E> E getGeneric(final int articleId, final Class<E> clazz) throws EntityNotFoundException {
		{
			Object o = cache.get(articleId);
			if (o != null) {
				return (E) o;
			}
		}

		try {
			query.setInt(1, articleId);
			ResultSet set = query.executeQuery();
			try {
				if (set.next()) {
					// The stored value loses its first character and is split into path segments;
					// for example "/a/b.xml" becomes the segments "a" and "b.xml".
					Path path = Path.create(set.getString("xmlData").substring(1).split("/"));
					Result<E, DSErr> result = DS.read(vfsArticles.getDataSource("cw").get(), path, istream -> {
						try {
							Document doc = XMLHelper.load(istream);
							E manual = unmarshaller.unmarshal(doc.getDocumentElement(), clazz);

							// check if we have to finish the data somehow
							if (manual instanceof RequiresUpdateFromArticle) {
								// Completion happens before caching, so an entry in cache is
								// already finished when another caller gets it.
								Article article = resources.getArticleProvider().getArticleById(articleId);
								RequiresUpdateFromArticle entity = (RequiresUpdateFromArticle)manual;
								synchronized (entity) {
									entity.updateWith(article);
								}
							}
							if (manual instanceof RequiresUpdateFromXTCI) {
								// A manual may implement both interfaces; the article update runs
								// first, then the product update. Any failure here, interruption
								// included, becomes an error Result and ends in
								// EntityNotFoundException, so nothing is cached for the id.
								ProductArticle article = getProductArticle(articleId);
								synchronized (manual) {
									((RequiresUpdateFromXTCI)manual).updateWith(article);
								}
							}

							return Result.ok(manual);
						} catch (Exception e) {
							return Result.err(DSErr.auto(e));
						}
					});

					if (result.isOk()) {
						Object o = result.get();
						// Only successful loads are cached; an id that failed is looked up in the
						// database again on the next call.
						cache.put(articleId, o);
						return (E)o;
					}

					throw new EntityNotFoundException(result.getErr().asException());
				}

				throw new EntityNotFoundException("entity " + articleId);
			} finally {
				// Closed before the outer catch runs, whether the row existed or not.
				set.close();
			}

		} catch (Exception e) {
			// Every failure, including the EntityNotFoundExceptions thrown above, is wrapped here
			// with the message "entity <id>", so callers see one exception type.
			throw new EntityNotFoundException("entity " + articleId, e);
		}

	}

	/**
	 * Follows the same steps as getGeneric but unmarshals as ConstructionManualJustDensity with no
	 * completion step, so no article or product lookups happen. It needs the same instance lock
	 * because it uses the same statement.
	 */
	private synchronized ConstructionManualJustDensity getConstructionManualJustDensity(final int articleId) throws EntityNotFoundException {
		{
			ConstructionManualJustDensity o = cache2.get(articleId);
			if (o != null) {
				return o;
			}
		}

		try {
			query.setInt(1, articleId);
			ResultSet set = query.executeQuery();
			try {
				if (set.next()) {
					Path path = Path.create(set.getString("xmlData").substring(1).split("/"));
					Result<ConstructionManualJustDensity, DSErr> result = DS.read(vfsArticles.getDataSource("cw").get(), path, istream -> {
						try {
							Document doc = XMLHelper.load(istream);
							return Result.ok(unmarshaller.unmarshal(doc.getDocumentElement(), ConstructionManualJustDensity.class));
						} catch (Exception e) {
							return Result.err(DSErr.auto(e));
						}
					});

					if (result.isOk()) {
						ConstructionManualJustDensity o = result.get();
						cache2.put(articleId, o);
						return o;
					}

					throw new EntityNotFoundException(result.getErr().asException());
				}

				throw new EntityNotFoundException("entity " + articleId);
			} finally {
				set.close();
			}

		} catch (Exception e) {
			throw new EntityNotFoundException("entity " + articleId, e);
		}

	}

	@Override public ConstructionManualPrint getConstructionManualPrint(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualPrint.class);
	}

	/**
	 * Posters first try the print density of the completed poster manual, converted to the older
	 * Density type in dots per inch. A missing poster manual falls back silently; any other error
	 * is logged before the fallback.
	 */
	@Override
	@Deprecated
	public Density getProductionResolution(int articleId) throws EntityNotFoundException {
		// use new xtci mode for posters
		if (usesXTCIProductionData(articleId)) {
			try {
				ConstructionManualPoster cm = getConstructionManualPoster(articleId);
				return new Density(cm.getProduction().getPrintDensity().getAs(UnitDensity.DotsPerInch).doubleValue(), Density.UnitDensity.DotsPerInch);
			} catch (EntityNotFoundException e) {
				// just allow fallback
			} catch (Throwable t) {
				Log.e(ImplConstructionManuals.class, t);
			}
		}

		// The fallback path, and the only path for non-poster articles, reads the density-only
		// view.
		return getConstructionManualJustDensity(articleId).getProductionDensity();
	}

	/**
	 * Returns dots per millimetre on both paths. The poster value is converted with getAs, and the
	 * fallback value is rewrapped in the same unit; for example, 300 dpi becomes about 11.81 dots
	 * per mm.
	 */
	@Override
	public Scalar<UnitDensity> getProductionDensity(int articleId) throws EntityNotFoundException {
		// use new xtci mode for posters
		if (usesXTCIProductionData(articleId)) {
			try {
				ConstructionManualPoster cm = getConstructionManualPoster(articleId);
				return cm.getProduction().getPrintDensity().getAs(UnitDensity.DotsPerMillimeter);
			} catch (EntityNotFoundException e) {
				// just allow fallback
			} catch (Throwable t) {
				Log.e(ImplConstructionManuals.class, t);
			}
		}

		// fallback
		return Scalar.UnitDensity.density(getConstructionManualJustDensity(articleId).getProductionDensity().getAs(Density.UnitDensity.DotsPerMillimeter),
				Scalar.UnitDensity.DotsPerMillimeter);
	}

	/**
	 * Follows the same poster-then-fallback order as getProductionDensity but returns dots per
	 * inch; the fallback takes getYellowAboveDensity from the density-only view.
	 */
	@Override
	public Scalar<UnitDensity> getYellowDensity(int articleId) throws EntityNotFoundException {
		// use new xtci mode for posters
		if (usesXTCIProductionData(articleId)) {
			try {
				ConstructionManualPoster cm = getConstructionManualPoster(articleId);
				return cm.getYellowDpi().getAs(UnitDensity.DotsPerInch);
			} catch (EntityNotFoundException e) {
				// just allow fallback
			} catch (Throwable t) {
				Log.e(ImplConstructionManuals.class, t);
			}
		}

		return Scalar.UnitDensity.density(getConstructionManualJustDensity(articleId).getYellowAboveDensity().getAs(Density.UnitDensity.DotsPerInch),
				Scalar.UnitDensity.DotsPerInch);
	}

	/**
	 * Same pattern as getYellowDensity, fed by getGreenDpi for posters and by getGreenDensity
	 * otherwise.
	 */
	@Override
	public Scalar<UnitDensity> getGreenDensity(int articleId) throws EntityNotFoundException {
		// use new xtci mode for posters
		if (usesXTCIProductionData(articleId)) {
			try {
				ConstructionManualPoster cm = getConstructionManualPoster(articleId);
				return cm.getGreenDpi().getAs(UnitDensity.DotsPerInch);
			} catch (EntityNotFoundException e) {
				// just allow fallback
			} catch (Throwable t) {
				Log.e(ImplConstructionManuals.class, t);
			}

		}

		return Scalar.UnitDensity.density(getConstructionManualJustDensity(articleId).getGreenDensity().getAs(Density.UnitDensity.DotsPerInch),
				Scalar.UnitDensity.DotsPerInch);
	}

	@Override public ConstructionManualCalendar getConstructionManualCalendar(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualCalendar.class);
	}

	@Override public ConstructionManualPhotobook getConstructionManualPhotobook(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualPhotobook.class);
	}

	@Override public ConstructionManualPoster getConstructionManualPoster(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualPoster.class);
	}

	@Override public ConstructionManualAdventCalendar getConstructionManualAdventCalendar(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualAdventCalendar.class);
	}

	@Override public ConstructionManualPrintCreative getConstructionManualsPrintCreative(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualPrintCreative.class);
	}

	@Override public ConstructionManualPhotoscreen getConstructionManualsPhotoscreen(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualPhotoscreen.class);
	}

	@Override public ConstructionManualCard getConstructionManualCard(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualCard.class);
	}

	@Override public ConstructionManualCase getConstructionManualCase(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualCase.class);
	}

	@Override public ConstructionManualEventBox getConstructionManualEventBox(int articleId) throws EntityNotFoundException {
		return getGeneric(articleId, ConstructionManualEventBox.class);
	}

	/**
	 * Gift manuals are not read from XML. A new object is filled from the ProductArticle on each
	 * call and never stored in cache; only the ProductArticle itself is cached.
	 */
	@Override
	public ConstructionManualGift getConstructionManualGift(int articleId) throws EntityNotFoundException {
		ConstructionManualGift giftManual = new ConstructionManualGift();
		try {
			giftManual.updateWith(getProductArticle(articleId));
		} catch (InterruptedException e) {
			// Restores the interrupt flag before converting the interruption, so the calling
			// thread still sees it.
			Thread.currentThread().interrupt();
			throw new EntityNotFoundException(e);
		}
		return giftManual;
	}

	/**
	 * True when any category of the article is a poster. The density methods call this outside
	 * their try blocks, so an EntityNotFoundException from the category lookup reaches their
	 * callers instead of triggering the fallback.
	 */
	private boolean usesXTCIProductionData(int articleId) throws EntityNotFoundException {
		List<ArticleCategory> articleCategories = resources.getArticleProvider().getArticleCategories(articleId);
		for (ArticleCategory cat : articleCategories) {
			if (ArticleCategory.isPoster(cat)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void preloadProducts(PreloadProductsRequest request) throws XTCIException, InterruptedException {
		final List<Integer> articleIds = request.getArticleIds();
		// Sorting first makes the key independent of order: [3, 1] and [1, 3] both hash as [1, 3]
		// and share one timestamp entry.
		int hash = CollectionsKt.sorted(articleIds).hashCode();
		ItemAccessor<Long> timeStampCacheItem = xtciCache.Long("PRODUCT_ARTICLES_LAST_UPDATED" + hash);
		Long cachedAt = timeStampCacheItem.read();

		// Skips the fetch when this id list was preloaded within the expiry window. With the
		// default window, a timestamp from yesterday returns at once; an expiry of 0 always
		// fetches again.
		if ((cachedAt != null) && ((System.currentTimeMillis() - cachedAt) < request.getExpiryInMillis())) {
			Log.d(ImplConstructionManuals.class,
					"ProductArticles for " + articleIds.size() + " articles are already preloaded.");
			return;
		}

		Log.d(ImplConstructionManuals.class, "Trying to preload ProductArticles for " + articleIds.size() + " articles.");
		ProductsResponse response;
		try {
			response = resources.getXtciService().getProducts(articleIds);
		} catch (XTCIServiceException e) {
			throw new XTCIException(e);
		}

		// An empty or partial response aborts with IllegalStateException before anything is
		// written.
		if ((response.getContent() == null) || (response.getContent().getArticles() == null) || (response.getContent().getArticles().getArticles() == null)
				|| response.getContent().getArticles().getArticles().isEmpty()) {

			throw new IllegalStateException("Received invalid response for ProductArticles. aborted.");
		}

		List<ProductArticle> productArticles = response.getContent().getArticles().getArticles();
		Log.d(ImplConstructionManuals.class,
				"Received " + productArticles.size() + " ProductArticles for " + articleIds.size() + " articles.");

		// Each article is written to the XTCI cache under its own getId key. The in-memory
		// productCache is not touched, so ids already held there keep their earlier value.
		for (ProductArticle productArticle : productArticles) {
			ItemAccessor<ProductArticle> xmlCacheItem = xtciCache.Xml(ProductArticle.class);
			xmlCacheItem.write(productArticle.getId(), productArticle);
		}
		// The timestamp is written only after all articles are stored, so a failure midway leaves
		// the old timestamp and the next call fetches again.
		timeStampCacheItem.write(System.currentTimeMillis());
		Log.d(ImplConstructionManuals.class, "Preload done.");
	}

	/**
	 * Check and put are separate steps on the synchronized map, so concurrent misses for one id
	 * may each fetch it; the later put wins.
	 */
	private ProductArticle getProductArticle(int articleId) throws EntityNotFoundException, InterruptedException {
		ProductArticle productArticle = productCache.get(articleId);
		if (productArticle != null) {
			return productArticle;
		}

		final String key = "" + articleId;

		try {
			ItemAccessor<ProductArticle> xmlCacheItem = xtciCache.Xml(ProductArticle.class);
			productArticle = xmlCacheItem.read(key);
		} catch (Throwable t) {
			Interrupt.rethrow(t);
			Log.e(ImplConstructionManuals.class, t);
		}

		if (productArticle == null) {
			try {
				ProductsResponse response = resources.getXtciService().getProducts(Collections.singletonList(articleId));
				if ((response.getContent() == null) || (response.getContent().getArticles() == null) || (response.getContent().getArticles().getArticles() == null)
						|| response.getContent().getArticles().getArticles().isEmpty()) {
					// An empty or partial response is reported as the article not being found.
					throw new EntityNotFoundException();
				}

				List<ProductArticle> productArticles = response.getContent().getArticles().getArticles();
				// One id was requested, so only the first returned article is used and written
				// back under the string key.
				productArticle = productArticles.get(0);
			} catch (XTCIException | XTCIServiceException e) {
				Interrupt.rethrow(e);
				throw new EntityNotFoundException(e);
			}
			ItemAccessor<ProductArticle> xmlCacheItem = xtciCache.Xml(ProductArticle.class);
			xmlCacheItem.write(key, productArticle);
		}
		productCache.put(articleId, productArticle);
		return productArticle;
	}

	/**
	 * Parameters for preloadProducts: the ids to fetch, and how long a previous preload of the
	 * same id list stays valid.
	 */
	public static class PreloadProductsRequest {

		private List<Integer> articleIds;
		/**
		 * The product is 604,800,000 ms, which fits in an int, so the int arithmetic does not
		 * overflow before widening to long.
		 */
		private long expiryInMillis = 7 * 24 * 60 * 60 * 1000; // 7 days

		public PreloadProductsRequest(List<Integer> articleIds) {
			this.articleIds = articleIds;
		}

		public PreloadProductsRequest(List<Integer> articleIds, long expiryInMillis) {
			this.articleIds = articleIds;
			this.expiryInMillis = expiryInMillis;
		}

		public List<Integer> getArticleIds() {
			return articleIds;
		}

		public void setArticleIds(List<Integer> articleIds) {
			this.articleIds = articleIds;
		}

		public long getExpiryInMillis() {
			return expiryInMillis;
		}

		public void setExpiryInMillis(long expiryInMillis) {
			this.expiryInMillis = expiryInMillis;
		}
	}
}
