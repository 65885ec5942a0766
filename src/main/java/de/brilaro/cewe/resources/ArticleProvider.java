package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.i18n.CountryCode;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import std.datasource.DataSource;

/**
 * Read access to the article, add-on, price, delivery and keyaccount data behind the resources,
 * plus the jobs that update keyaccount data. Most lookups throw EntityNotFoundException when the
 * requested id or data is not present.
 */
public interface ArticleProvider {

    public List<AddOn> getAddOnByArticle(int articleId) throws EntityNotFoundException;

    public AddOn getAddOnById(int addOnId) throws EntityNotFoundException;

    public List<Integer> getAddOns() throws EntityNotFoundException;

    public List<AddOn> getAddOnsByArticle(int articleId, AddonCategory addonCategory) throws EntityNotFoundException;

    public AddonCategory getAdditionalPagesAddonCategory(int articleId) throws EntityNotFoundException;

    public Set<AddonCategory> getAddonCategories(int articleId);

    public Set<AddonCategory> getAddonCategories(int articleId, AddonCategory... include) throws EntityNotFoundException;

    /**
     * Add-on price for a given page count and article count in the given country and delivery
     * type. The overload without a page count is deprecated and returns the add-on price in full.
     */
    public Money getAddonPrice(int countryCode, int articleId, int pageCount, int articleCount, DeliveryType deliveryType) throws EntityNotFoundException;

    /**
     * Returns addon price in full
     */
    @Deprecated
    public Money getAddonPrice(int countryCode, int articleId, int articleCount, DeliveryType deliveryType) throws EntityNotFoundException;

    /**
     * Get the specific article for this combination
     */
    public Article getArticle(ArticleCategory category, ArticleCover cover, ArticlePaper paper) throws EntityNotFoundException;

    public Money getArticleBasePrice(int articleId) throws EntityNotFoundException;

    public Article getArticleById(int articleId) throws EntityNotFoundException;

    public int getArticleByType(String type) throws EntityNotFoundException;

    public List<ArticleCategory> getArticleCategories();

    public List<ArticleCategory> getArticleCategories(int articleId) throws EntityNotFoundException;

    /**
     * The price of one article times the quantity. includeVat decides whether VAT is part of the
     * returned amount.
     */
    public Money getArticlePriceMultipliedByQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean includeVat) throws EntityNotFoundException;

    /**
     * Returns the price steps as PriceWithQuantity entries for this quantity, not a single total.
     */
    public List<ImplArticleProvider.PriceWithQuantity> getArticlePricesWithQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean includeVat) throws EntityNotFoundException;

    /**
     * Same as the overload above, restricted to prices valid for the given input source.
     */
    public List<ImplArticleProvider.PriceWithQuantity> getArticlePricesWithQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean includeVat, InputSource inputSource) throws EntityNotFoundException;

    public List<Integer> getArticles();

    public List<Integer> getArticles(ArticleCategory articleCategory, ArticlePaper paper);

    public List<Integer> getArticles(ArticleCategory... categories);

    public List<Integer> getArticlesByCategories(ArticleCategory... include);

    /**
     * Unlike most lookups this is package-private in style only; interface methods are public
     * regardless.
     */
    List<String> getBlockedArticles() throws EntityNotFoundException;

    public Money getCheapestArticleBasePrice(ArticleCategory category, ArticlePaper paper) throws EntityNotFoundException;

    /**
     * Returns the cheapest article base price in this article category
     */
    public Money getCheapestArticleBasePrice(ArticleCategory... category) throws EntityNotFoundException;

    /**
     * Returns the cheapest paper and cover combination for this article category
     */
    public Map<ArticlePaper, Integer> getCheapestPapers(ArticleCategory category) throws EntityNotFoundException;

    /**
     * Returns the cheapest paper and cover combination for this article category
     */
    public Map<ArticlePaper, Integer> getCheapestPapers(ArticleCategory category, List<ArticleCategory> restricted) throws EntityNotFoundException;

    /**
     * Lowest price reachable for this article and quantity with the given delivery type.
     */
    public Money getCheapestPossibleArticlePrice(int articleId, int quantity, DeliveryType deliveryType) throws EntityNotFoundException;

    public Money getCheapestPossibleArticlePrice(int articleId, int quantity, DeliveryType deliveryType, InputSource inputSource) throws EntityNotFoundException;

    public List<Country> getCountries() throws EntityNotFoundException;

    ArticleCover getCover(int coverId);

    public Map<ArticleCover, Integer> getCovers(ArticleCategory articleCategory) throws EntityNotFoundException;

    public Map<ArticleCover, Integer> getCovers(ArticleCategory articleCategory, ArticlePaper paper) throws EntityNotFoundException;

    public String getCreditCardName(CreditCard card) throws EntityNotFoundException;

    public CurrencyCode getCurrency() throws EntityNotFoundException;

    /**
     * Returns all available deliverytypes
     */
    public List<DeliveryType> getDeliveryTypes() throws EntityNotFoundException;

    /**
     * Returns all deliverytypes that are allowed for this Article with at leat one
     */
    public List<DeliveryType> getDeliveryTypes(int articleId) throws EntityNotFoundException;

    /**
     * Delivery types allowed for this article at the given quantity.
     */
    public List<DeliveryType> getDeliveryTypes(int articleId, int quantity) throws EntityNotFoundException;

    /**
     * Returns all deliverytypes available for this combination of Articlecategories
     */
    public List<DeliveryType> getDeliveryTypes(ArticleCategory... categories) throws EntityNotFoundException;

    public List<DiscountType> getDiscountTypes() throws EntityNotFoundException;

    public InputSource getInputSource() throws EntityNotFoundException;

    public Integer getInternationalPostcardPostage();

    /**
     * Returns the keyaccount number of the xml source.
     */
    public int getKeyaccount() throws EntityNotFoundException;

    /**
     * Returns the last update date of the xml source.
     */
    public Date getLastUpdated() throws EntityNotFoundException;

    /**
     * Returns the default locale of the xml source.
     */
    public Locale getLocale() throws EntityNotFoundException;

    /**
     * Get a name in the current language
     */
    public String getName(int nameId) throws EntityNotFoundException;

    public String getNameForShipmentMethod(ShipmentMethod backward) throws EntityNotFoundException;

    public String getOnlineTransferMethodName(OnlineTransferMethod onlinetransfer) throws EntityNotFoundException;

    /**
     * Page step of the article, the increment in which pages can be added.
     */
    public int getPageStep(int articleId) throws EntityNotFoundException;

    ArticlePaper getPaper(int paperId) throws EntityNotFoundException;

    public Map<ArticlePaper, List<Integer>> getPapers(ArticleCategory articleCategory) throws EntityNotFoundException;

    public Map<ArticlePaper, Integer> getPapers(ArticleCategory articleCategory, ArticleCover cover) throws EntityNotFoundException;

    public String getPaymentName(PaymentMethod method) throws EntityNotFoundException;

    public Money getPaymentPrice(PaymentMethod method) throws EntityNotFoundException;

    /**
     * Filters all articles that are from the first list and not inside the second list.
     */
    public List<Integer> getPreferredArticles(ArticleCategory categoryToInclude, ArticleCategory... blockClasses);

    public CountryCode getPrimaryCountry() throws EntityNotFoundException;

    public String getServerUrl() throws EntityNotFoundException;

    public List<ServiceApiResource> getServiceApiResources() throws EntityNotFoundException;

    /**
     * orderValueCents is the order value in cents, e.g. 1999 for 19.99, since fees may depend on
     * it.
     */
    public Money getShipmentFees(DeliveryType deliveryType, int orderValueCents) throws EntityNotFoundException;

    public Money getShipmentFees(ShipmentMethod shipmentMethod, DeliveryType deliveryType, int orderValueCents) throws EntityNotFoundException;

    /**
     * List all available shipmentmethods
     */
    public List<de.brilaro.cewe.xtci.model.ShipmentMethod> getShipmentMethods() throws EntityNotFoundException;

    public int getShippingGroupOfArticle(int articleId) throws EntityNotFoundException;

    public List<TransferModel> getTransferModels() throws EntityNotFoundException;

    public List<Transfer> getTransfers() throws EntityNotFoundException;

    /**
     * VAT share as a fraction of the price.
     */
    public double getVATShare() throws EntityNotFoundException;

    /**
     * Hide or activate articles that we selected via GUI
     *
     * @param con DataBase Connection
     * @param discountTypes to check, which discount is allowed
     */
    public void giftShopUpdateSpecificArticles(Connection con, XTCIService cache, List<DiscountType> discountTypes, List<Integer> desiredArticles, List<Integer> desiredAddons) throws XTCIException, XTCIServiceException, SQLException;

    /**
     * True if the add-on id exists in the cache.
     */
    public boolean hasAddon(int addOnId);

    /**
     * Checks if an article exists in the cache and is not blocked.
     */
    public boolean hasArticle(int articleId);

    /**
     * Checks if at least one article exists in the cache with one of the given article categories and is not blocked.
     */
    public boolean hasArticleWithCategories(ArticleCategory... type);

    /**
     * Checks if at least one article exists in the cache with given article category.
     */
    public boolean hasCategory(ArticleCategory category);

    /**
     * If PhotosSofort KEY is allowed
     */
    public boolean hasPhotosSofort();

    /**
     * if isSupportedCMP
     */
    public boolean isSupportedCMP();

    /**
     * Whether the prices returned by this provider already contain VAT.
     */
    public boolean pricesIncludesVAT() throws EntityNotFoundException;

    /**
     * Sets the service the provider reads from; call it before the lookups.
     */
    public void setXTCI(CWMXTCIService xtci);

    /**
     * Sets the logos for keyaccount!
     *
     * @param dsp destination of logos
     * @param con Database connection
     * @param cacheRes cache
     */
    public void updateKeyaccountLogos(DataSource dsp, XTCIService xtci, Connection con, ReloadableResourcesCache cacheRes);

    /**
     * Updates the table 'keyaccount' with ArticleGroup from xtcworx
     */
    public void updateName(Connection con, XTCIService xtci) throws SQLException, XTCIException, XTCIServiceException;
}
