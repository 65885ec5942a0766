/*
 * Serves article, add-on, transfer, price, ordering and layout-template data from SQL tables plus
 * the "cw" blob data source, and refreshes them from an XTCI service. A full update empties the
 * tables, fetches and prunes a pricelist, writes each article, add-on and transfer as an XML blob
 * and stores its path in an SQL row, then stores the pricelist, ordering details and parameters as
 * named blobs. Each pricelist or ordering-details update ends by nulling the EntityCache, which
 * getCache rebuilds lazily; its getters follow the stored paths, unmarshal and memoize. Prices,
 * covers, papers and logos build on these getters and direct queries.
 */
package de.brilaro.cewe.resources.internal;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.skia.SkiaGraphics;
import com.brilaro.wiz.connector.datasource.DSWizDB;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.relational.WizDBTransaction;

import de.brilaro.algo.Accumulate;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.FeaturesResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.resources.layout.LayoutMeta;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.ImplKeyaccountGroupProvider;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.KeyaccountsVisibility;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.GenericKeyaccountsResponse;
import de.brilaro.cewe.xtci.model.Group;
import de.brilaro.cewe.xtci.model.IDObject;
import de.brilaro.cewe.xtci.model.InnerElementInt;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.Keyaccount;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.cewe.xtci.model.PaymethodFee;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.PricelistResponseContent;
import de.brilaro.cewe.xtci.model.Prices;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.cewe.xtci.model.ShipmentMethodFee;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.i18n.CountryCode;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.i18n.UtilI8N;
import de.brilaro.core.io.ByteArrayOutputStream;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.jdbc.ConnectionPool;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import io.Streams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;
import std.datasource.AccessPath;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;

/**
 * Implements three provider interfaces over the same state. The write methods (update,
 * giftShopUpdateSpecificArticles, updateOrderingDetails) change the SQL tables and blobs and then
 * set cache to null. The read methods fetch through getCache(), so they reflect the last completed
 * update. SQL reads outside EntityCache open a pooled connection per call and close it in a
 * finally block. Most of them only log an SQLException and return an empty or partial result.
 */
public class ImplArticleProvider implements ArticleProvider, ServiceProvider, LayoutProvider {

    /**
     * What client locale did we talk to the server
     */
    public static final String PROPERTY_XTCI_CLIENT_LOCALE = "XTCI_CLIENT_LOCALE";

    /**
     * Article categories that templates may be filtered by when allTemplates is true.
     * getTemplateIds, getTemplates_wiz and getTemplates_h2 drop any ArticleCategory filter whose
     * category is not in this set, so such a filter stops restricting the result instead of
     * matching nothing. The set is filled once in the static block and only read afterwards.
     */
    private static final HashSet<ArticleCategory> mTemplateArticleCategories =
            new HashSet<>();

    static {
        mTemplateArticleCategories.add(ArticleCategory.Calendar);
        mTemplateArticleCategories.add(ArticleCategory.Card);
        mTemplateArticleCategories.add(ArticleCategory.CardXL);
        mTemplateArticleCategories.add(ArticleCategory.Landscape);
        mTemplateArticleCategories.add(ArticleCategory.Portrait);
        mTemplateArticleCategories.add(ArticleCategory.Quadratic);
        mTemplateArticleCategories.add(ArticleCategory.PrintCreative);
        mTemplateArticleCategories.add(ArticleCategory.P9er);
        mTemplateArticleCategories.add(ArticleCategory.P10er);
        mTemplateArticleCategories.add(ArticleCategory.P11er);
        mTemplateArticleCategories.add(ArticleCategory.P13er);
        mTemplateArticleCategories.add(ArticleCategory.Photoscreen1to2);
        mTemplateArticleCategories.add(ArticleCategory.Photoscreen2to3);
        mTemplateArticleCategories.add(ArticleCategory.Photoscreen3to4);
        mTemplateArticleCategories.add(ArticleCategory.PhotoscreenQuadratic);
        mTemplateArticleCategories.add(ArticleCategory.PhotoscreenSpecial);
        mTemplateArticleCategories.add(ArticleCategory.PH_SCREEN20x60);
        mTemplateArticleCategories.add(ArticleCategory.PH_SCREEN20x80);
        mTemplateArticleCategories.add(ArticleCategory.PH_SCREEN30x90);
        mTemplateArticleCategories.add(ArticleCategory.PosterQuadratic);
        mTemplateArticleCategories.add(ArticleCategory.PosterPanorama);
        mTemplateArticleCategories.add(ArticleCategory.PosterRectangular);
        mTemplateArticleCategories.add(ArticleCategory.Poster2to3);
        mTemplateArticleCategories.add(ArticleCategory.EventCard);
        mTemplateArticleCategories.add(ArticleCategory.EventCardXL);
        mTemplateArticleCategories.add(ArticleCategory.SquareCard);
        mTemplateArticleCategories.add(ArticleCategory.LongFold);
        mTemplateArticleCategories.add(ArticleCategory.ShortFold);
        mTemplateArticleCategories.add(ArticleCategory.WallDeco1to2);
        mTemplateArticleCategories.add(ArticleCategory.WallDeco2to3);
        mTemplateArticleCategories.add(ArticleCategory.WallDeco3to4);
        mTemplateArticleCategories.add(ArticleCategory.WallDeco20x60);
        mTemplateArticleCategories.add(ArticleCategory.WallDeco20x80);
        mTemplateArticleCategories.add(ArticleCategory.WallDeco30x90);
        mTemplateArticleCategories.add(ArticleCategory.WallDecoQuadradic);
    }


    /**
     * Row names in xtci_blobs_responses, also used as the last segment of the blob paths
     * cw/xtci_blobs_responses/<name>. insertBlobs and updateOrderingDetails write these rows, and
     * the EntityCache readers look them up by the same constants. insertBlobs sets the row names
     * with equal string literals, so a renamed constant must be changed there too.
     */
    private static final String ID_PARAMS = "params";
    private static final String ID_ORDERDETAILS = "orderdetails";
    private static final String ID_PRICELIST = "pricelist";
    // instance variables
    private Logger logger = LoggerFactory.getLogger(getClass());

    private File calendarStyleCatalog;
    /**
     * Pool whose "cw" data source holds every XML blob and layout. It may be null: the constructor
     * then creates no mLoadedLayouts, and internalUpdate only empties the tables.
     * getKeyaccountLogo and the cache readers use it without a null check.
     */
    DataSourcePool vfsArticles;
    private File dataDirectory;
    private CWConfigAbstraction configuration;
    /**
     * Per-logo flag keyed by LogoType ordinal. It becomes true once the logo blob was found in the
     * data source, so later getKeyaccountLogo calls skip the lookup. setXTCI resets every entry to
     * false, and an absent entry counts as false.
     */
    private ConcurrentHashMap<Integer, Boolean> logosMap = new ConcurrentHashMap<>();
    /**
     * XTCI service installed by setXTCI. insertArticles reads the client input source through it
     * and logs an InterruptedException from get(). getKeyaccountLogo uses it to refresh logos and
     * records pixel fallbacks in its reloadable resource cache.
     */
    private ConditionalValue<CWMXTCIService> xtciService = new ConditionalValue<>();
    /**
     * Chooses how getTemplateIds and getTemplates_h2 filter layouts. True filters the LayoutMeta
     * entries of loaded layouts in memory; false runs the SQL built by makeStatement against
     * layouts and layouts_filter.
     */
    protected boolean mUseLayoutMetas = true;

    /**
     * Layout loader over the "cw" data source, created only when vfsArticles is not null.
     * loadLayoutFilters synchronizes on it and setLayouts delegates to it, so both need a non-null
     * blob pool at construction.
     */
    LayoutRefs.LoadedLayouts mLoadedLayouts;
    /**
     * Lazily built snapshot of the stored data. It is volatile so that the unlocked first read in
     * getCache sees a fresh instance. Writers set it to null inside synchronized(this), and the
     * next read rebuilds it from the updated tables.
     */
    private volatile EntityCache cache;
    private ConnectionPool pool;


    /**
     * Stores the SQL pool and the blob pool. When a blob pool is given, it also prepares the
     * layout loader on its "cw" source. configuration stays null here, so fetchDeactivatedArticles
     * yields only its fixed ids.
     */
    public ImplArticleProvider(final ConnectionPool pool, DataSourcePool vfsArticles) {
        this.pool = pool;

        this.vfsArticles = vfsArticles;
        if (vfsArticles != null) {
            mLoadedLayouts = new LayoutRefs.LoadedLayouts(vfsArticles.getDataSource("cw").get());
        }

    }


    /**
     * Same as the two-argument constructor, plus the configuration whose "disabledArticles" entry
     * internalUpdate passes to fetchDeactivatedArticles.
     */
    public ImplArticleProvider(final ConnectionPool pool, CWConfigAbstraction configuration, DataSourcePool vfsArticles) {
        this(pool, vfsArticles);
        this.configuration = configuration;
    }

    public CWConfigAbstraction getConfiguration() {
        return configuration;
    }

    /**
     * Full update using every TransferModel value and the shipping groups reported by the service.
     * Transaction handling is in the five-argument overload.
     */
    public void update(Connection connection, XTCIService xtci, List<DiscountType> requestedDiscountTypes)
            throws SQLException, XTCIException, XTCIServiceException {

        // by default create full pricelist
        update(connection, xtci, requestedDiscountTypes,
                Collections.unmodifiableList(Arrays.asList(TransferModel.values())),
                xtci.getShippingGroups());
    }

    /**
     * Runs internalUpdate as one JDBC transaction on the given connection. Auto-commit is switched
     * off both through the driver and by a SET AUTOCOMMIT FALSE statement. The transaction is
     * committed on success and rolled back on any exception, which is rethrown wrapped in
     * RuntimeException rather than as SQLException. The previous auto-commit mode is restored in
     * finally. The cache is dropped only after a successful commit, so a failed update leaves the
     * current cache in place.
     */
    public void update(Connection connection, XTCIService xtci, List<DiscountType> requestedDiscountTypes,
                       List<TransferModel> requestedTransferModels,
                       List<ShippingGroup> requestedShippingGroups)
            throws SQLException {
        boolean autocommit = connection.getAutoCommit();
        connection.setAutoCommit(false);
        try {
            connection.createStatement().execute("SET AUTOCOMMIT FALSE");

            internalUpdate(connection, xtci, requestedDiscountTypes, requestedTransferModels, requestedShippingGroups);

            connection.commit();
        } catch (Exception e) {
            e.printStackTrace();
            connection.rollback();
            throw new RuntimeException(e);
        } finally {
            connection.setAutoCommit(autocommit);
        }

        synchronized (this) {
            // clear cache
            cache = null;
        }
    }

    /**
     * Rebuilds the stored pricelist data, and the order of steps matters. First the six tables are
     * emptied. Then the pricelist is requested for the article ids in production_definitions and
     * pruned by validateXTCI. Its articles, add-ons and transfers are written within a single "cw"
     * transaction, and only after that succeeds are the three response blobs and the locale
     * property stored. With a null vfsArticles the method stops after the request and leaves the
     * emptied tables empty.
     */
    private void internalUpdate(Connection connection, XTCIService xtci, List<DiscountType> requestedDiscountTypes,
                                List<TransferModel> requestedTransferModels,
                                List<ShippingGroup> requestedShippingGroups)
            throws SQLException, XTCIException, XTCIServiceException, EntityNotFoundException {
        connection.createStatement().execute("DELETE FROM xtci_blobs_article");
        connection.createStatement().execute("DELETE FROM xtci_blobs_addon");
        connection.createStatement().execute("DELETE FROM xtci_blobs_transfer");
        connection.createStatement().execute("DELETE FROM xtci_blobs_responses");
        connection.createStatement().execute("DELETE FROM properties");
        connection.createStatement().execute("DELETE FROM article_addon");
        // do not delete calendar styles and layouts here
        PricelistResponse pricelistResponse = xtci.getPricelistArtIds(requestedTransferModels,
                requestedDiscountTypes, getSupportedArticleIds());
        // Pruning happens before any insert. Articles without a transfer for their shipping group
        // therefore get neither a row nor a blob, and the pricelist blob stored later by
        // insertBlobs no longer lists them.
        validateXTCI(pricelistResponse.getContent());

        // The same list filters insertArticles and is stored in the params blob, where
        // getBlockedArticles reads it.
        List<String> deactivated = fetchDeactivatedArticles(configuration);

        if (vfsArticles != null) {


            // The callback must return a Result, so SQLExceptions inside it are turned into an
            // error Result. Below, that error is turned back into SQLException so that the catch
            // block in update rolls the JDBC transaction back.
            Result ok = vfsArticles.execute(Id.createEmpty("cw"), dataSourceTransaction -> {
                try {

                    insertArticles(connection, pricelistResponse, deactivated, dataSourceTransaction, false);
                    insertAddons(connection, pricelistResponse, dataSourceTransaction, false);
                    insertTransfers(connection, pricelistResponse, dataSourceTransaction);
                } catch (SQLException sqle) {
                    return Result.err(DSErr.auto(sqle));
                }

                return Result.none();
            });
            if (ok.hasErr()) {
                throw new SQLException(((DSErr)ok.getErr()).asException());
            }

            // Runs on the connection that is still inside the transaction of update. Its three
            // index rows are inserted only when all three blob writes succeed.
            insertBlobs(connection, xtci, pricelistResponse, requestedDiscountTypes, requestedTransferModels, requestedShippingGroups, deactivated);
            insertProperties(connection, xtci);
        }
    }

    /**
     * Partial update for gift-shop articles that empties no table. Rows of deletedArticleIds are
     * removed from xtci_blobs_article. A pricelist limited to articleIds is requested with every
     * TransferModel, pruned by validateXTCI and upserted by giftShopArticleUpdate. Commit,
     * rollback, RuntimeException wrapping and cache dropping work as in update. The response
     * blobs, transfers and properties are not rewritten, so the stored pricelist and params keep
     * their previous content.
     */
    @Override
    public void giftShopUpdateSpecificArticles(Connection connection, XTCIService xtci,
                                        List<DiscountType> requestedDiscountTypes,
                                        List<Integer> articleIds, List<Integer> deletedArticleIds)
        throws XTCIException, XTCIServiceException, SQLException
    {
        List<TransferModel> modelsForSpecialGiftshopUpdate = Collections.unmodifiableList(Arrays.asList(TransferModel.values()));
        boolean autocommit = connection.getAutoCommit();
        connection.setAutoCommit(false);
        try {
            connection.createStatement().execute("SET AUTOCOMMIT FALSE");

            giftShopRemoveArticles(connection,deletedArticleIds);
            PricelistResponse pricelistResponse = xtci.getPricelistArtIds(modelsForSpecialGiftshopUpdate,
                requestedDiscountTypes, articleIds);
            validateXTCI(pricelistResponse.getContent());
            giftShopArticleUpdate(connection, pricelistResponse);


            connection.commit();
        } catch (Exception e) {
            e.printStackTrace();
            connection.rollback();
            throw new RuntimeException(e);
        } finally {
            connection.setAutoCommit(autocommit);
        }

        synchronized (this) {
            // clear cache
            cache = null;
        }
    }

    /**
     * Upserts the pricelist's articles and add-ons in one "cw" transaction with delete set to
     * true, so each existing row is deleted before its new row is inserted. Every article gets the
     * single category Gift. No deactivated list applies here, so only the input-source check of
     * insertArticles can skip an article. Does nothing when vfsArticles is null.
     */
    private void giftShopArticleUpdate(Connection connection, PricelistResponse pricelistResponse)
        throws SQLException, XTCIException, XTCIServiceException
    {
        if (vfsArticles != null) {
            Result ok = vfsArticles.execute(Id.createEmpty("cw"),dataSourceTransaction -> {
                try {
                    insertArticles(connection, pricelistResponse, de.brilaro.core.collections.Collections.emptyList(), dataSourceTransaction, true);
                    insertAddons(connection, pricelistResponse, dataSourceTransaction, true);
                    giftShopInsertArticleCategories(connection, pricelistResponse);
                } catch (SQLException sqle) {
                    return Result.err(DSErr.auto(sqle));
                }

                return Result.none();
            });
            if (ok.hasErr()) {
                throw new SQLException(((DSErr)ok.getErr()).asException());
            }
        }

    }

    /**
     * Used by internalUpdate to restrict the pricelist request to articles that have a production
     * definition. Ids come back in result-set order, and repeated rows give repeated ids.
     */
    public List<Integer> getSupportedArticleIds() throws EntityNotFoundException {
        List<Integer> result = new ArrayList<>();
        try {
            // The articleId of every production definition is returned; an SQL error is logged and
            // thrown as EntityNotFoundException. The pooled connection is closed here.
            Connection conn = pool.getConnection();
            ResultSet rs = null;
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT * FROM production_definitions");
                rs = stmt.executeQuery();
                while (rs.next()) {
                    int articleId = rs.getInt("articleId");
                    result.add(articleId);
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
            throw new EntityNotFoundException("failed reading production definitions", e);
        }
        return result;
    }

    /**
     * Builds the list of article ids that insertArticles skips and that the params blob stores.
     * The configuration entry "disabledArticles" is split on commas and every space is removed, so
     * " 12, 345" gives "12" and "345". The four fixed ids are always appended, even without a
     * configuration. Entries are compared with String.valueOf of the article id, so they must be
     * plain decimal text; duplicates do no harm.
     */
    public static List<String> fetchDeactivatedArticles(CWConfigAbstraction cwConfigurationAbstraction) {
        List<String> deactivated = new ArrayList<>();
        if (cwConfigurationAbstraction != null) {
            String derivedValue = cwConfigurationAbstraction.getEntry("disabledArticles").getDerivedValue();
            if (derivedValue != null) {
                String[] split = UtilText.split(derivedValue, ',');
                for (String id : split) {
                    id = id.replace(" ", "");
                    deactivated.add(id);
                }
            }
        }
        deactivated.add("9015");
        deactivated.add("9016");
        deactivated.add("9400");
        deactivated.add("9401");
        return deactivated;
    }

    /**
     * Removes, in place, every article whose shipping group equals no transfer's group. Example:
     * with transfers for groups 1 and 2, an article of group 5 is dropped and one of group 2 is
     * kept. Removal happens in a second loop, because removing while iterating the same list would
     * throw ConcurrentModificationException. The check scans all transfers for each article.
     */
    private void validateXTCI(PricelistResponseContent pricelistResponseContent) {
        // check if transfers exist for articles, if not remove article from price list
        List<Article> toRemove = new ArrayList<Article>();
        for (Article article : pricelistResponseContent.getArticles().getArticles()) {
            boolean exist = false;
            for (Transfer transfer : pricelistResponseContent.getTransfers().getTransfers()) {
                if (article.getGroup() == transfer.getGroup()) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                toRemove.add(article);
            }
        }

        for (Article article2RemovefromPriceList : toRemove) {
            pricelistResponseContent.getArticles().getArticles().remove(article2RemovefromPriceList);
        }
    }

    /**
     * A single insert into the properties table. internalUpdate emptied that table earlier in the
     * same transaction, so after a full update at most one row exists for this key.
     */
    private void insertProperties(Connection connection, XTCIService xtci) throws SQLException, XTCIException, XTCIServiceException {
        PreparedStatement stmt = connection.prepareStatement("INSERT INTO properties (key,value) VALUES (?,?)");
        stmt.setString(1, PROPERTY_XTCI_CLIENT_LOCALE);
        Locale locale = xtci.getClientData().getLocale();
        stmt.setString(2, locale.toString());
        stmt.execute();
    }

    /**
     * Serializes three blobs in one data-source transaction: the pruned pricelist, the ordering
     * details fetched here and an XtciParameters snapshot. They go to
     * cw/xtci_blobs_responses/{pricelist,orderdetails,params}, and the transaction returns on the
     * first failed write. The three index rows, each holding the blob path and the current date,
     * are inserted only when every write succeeded. Otherwise none is inserted, and later cache
     * reads of parameters, ordering details or pricelist fail with EntityNotFoundException.
     */
    private void insertBlobs(Connection connection,
                             XTCIService xtci,
                             PricelistResponse pricelistResponse,
                             List<DiscountType> requestedDiscountTypes,
                             List<TransferModel> requestedTransferModels,
                             List<ShippingGroup> requestedShippingGroups,
                             List<String> deactivated)
            throws SQLException, XTCIException, XTCIServiceException {

        PreparedStatement stmt = null;
        stmt = connection.prepareStatement("INSERT INTO xtci_blobs_responses (name,xmldata,lastUpdated) VALUES (?,?,?)");
        Path pathPricelist = Path.create("cw", "xtci_blobs_responses", ID_PRICELIST);
        Path pathOrderDetails = Path.create("cw", "xtci_blobs_responses", ID_ORDERDETAILS);
        Path pathParams = Path.create("cw", "xtci_blobs_responses", ID_PARAMS);

        // get rest of data
        OrderingDetailsResponse orderingDetails = xtci.getOrderingDetails();
        int keyaccount = xtci.getClientData().getKeyaccountId();
        List<DeliveryType> deliveryTypes = xtci.getDeliveryTypes();
        // VAT inclusion and VAT share are fixed values here, not taken from the service.
        // pricesIncludesVAT and getVATShare return them from the stored params.
        XtciParameters params = new XtciParameters(true, 0.19d, keyaccount, xtci.getServerData().getUrl().toString(), requestedDiscountTypes, requestedTransferModels, requestedShippingGroups, deliveryTypes, xtci.getClientData().getInputSource(), deactivated);

        Result ok = vfsArticles.execute(Id.createEmpty("cw"), transaction -> {
            Result written = transaction.getAbstraction(DSPathWrite.class).get().write(pathPricelist, stream -> {
                Streams.transfer(ImplUtil.marshall(pricelistResponse, "pricelist"), stream);
                return Result.none();
            });
            if (written.hasErr()) {
                return written;
            }


            written = transaction.getAbstraction(DSPathWrite.class).get().write(pathOrderDetails, stream -> {
                Streams.transfer(ImplUtil.marshall(orderingDetails, "orderdetails"), stream);
                return Result.none();
            });
            if (written.hasErr()) {
                return written;
            }

            written = transaction.getAbstraction(DSPathWrite.class).get().write(pathParams, stream -> {
                Streams.transfer(ImplUtil.marshall(params, "params"), stream);
                return Result.none();
            });
            if (written.hasErr()) {
                return written;
            }

            return Result.none();
        });
        if (ok.isOk()) {
            stmt.setString(1, "pricelist");
            stmt.setString(2, pathPricelist.toString());
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
            stmt.execute();

            stmt.setString(1, "orderdetails");
            stmt.setString(2, pathOrderDetails.toString());
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
            stmt.execute();

            stmt.setString(1, "params");
            stmt.setString(2, pathParams.toString());
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
            stmt.execute();
        }
    }

    /**
     * Recreates the single row of keyaccount_data from getGenericKeyaccount, creating the table if
     * needed. That lookup reads the first country and language from the cached ordering details,
     * so those must already be stored. The EntityCache memoizes the first name it reads, so
     * getKeyaccountName sees a name written here only after the cache is rebuilt.
     */
    @Override
    public void updateName(Connection connection, XTCIService xtci) throws SQLException, XTCIException, XTCIServiceException {
        String ddl = "CREATE TABLE IF NOT EXISTS keyaccount_data (keyaccount INT, name VARCHAR(255), description VARCHAR(255))";
        connection.createStatement().execute(ddl);
        String name = "keyaccount_data";

        Keyaccount keyaccount = getGenericKeyaccount(connection, xtci);

        // delete content
        connection.createStatement().execute("DELETE FROM " + name);


        String stmt = "insert into keyaccount_data (keyaccount,name,description) " +
                "values(?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(stmt);

        pstmt.setInt(1, keyaccount.getId());
        pstmt.setString(2, keyaccount.getShortName());
        pstmt.setString(3, keyaccount.getAdDescription());
        pstmt.execute();
    }

    /**
     * Resolves the client's keyaccount under its parent. The first language and first country of
     * the ordering details form a Locale, whose "multicustomer" entry in
     * ImplKeyaccountGroupProvider gives the parent id. getKeyaccount then searches that parent's
     * children for the client id. The method never returns null: if either step fails, it builds a
     * placeholder with the client id as id and name. When a parent was found, each missing logo
     * change date becomes the epoch. The no-entry placeholder gets the current time for landscape
     * and square and no menubar date.
     */
    private Keyaccount getGenericKeyaccount(Connection connection, XTCIService xtci) throws SQLException, XTCIException, XTCIServiceException {
        ImplKeyaccountGroupProvider provider = new ImplKeyaccountGroupProvider(connection);
        KeyaccountGroupProvider.Entry entry;
        try {
            String countryId = getOrderingDetailsResponse().getContent().getCountries().getCountries().get(0).getId();
            String languageId = getOrderingDetailsResponse().getContent().getLanguages().getLanguages().get(0).getId();
            Locale locale = new Locale(languageId, countryId);
            entry = provider.getEntry("multicustomer", locale);
        } catch (EntityNotFoundException eex) {
            LoggerFactory.getLogger(getClass()).error("failed to get country entry for keyaccount", eex);
            entry = null;
        }

        Keyaccount keyaccount;
        if (entry == null) {
            LoggerFactory.getLogger(getClass()).error("cannot determine parent multicustomer keyaccount for " + xtci.getClientData().getKeyaccountId());
            keyaccount = new Keyaccount();
            keyaccount.setId(xtci.getClientData().getKeyaccountId());
            keyaccount.setShortName(xtci.getClientData().getKeyaccountId() + "");
            // abuse to fill it with something valid to not crash code below
            keyaccount.setLandscapeLogoUrlLastChanged(new java.util.Date());
            keyaccount.setSquareLogoUrlLastChanged(new java.util.Date());
        } else {
            keyaccount = getKeyaccount(entry, xtci);
            if (keyaccount == null) {
                try {
                    LoggerFactory.getLogger(getClass()).error("the keyaccount {} is not declared in its mps country/parent keyaccount for {}", xtci.getClientData().getKeyaccountId(), getOrderingDetailsResponse().getContent().getCountries().getCountries().get(0).getId());
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(getClass()).error("the keyaccount {} is not declared in its mps country/parent keyaccount", xtci.getClientData().getKeyaccountId());
                }

                keyaccount = new Keyaccount();
                keyaccount.setId(xtci.getClientData().getKeyaccountId());
                keyaccount.setShortName(keyaccount.getId() + "");
                keyaccount.setLandscapeLogoUrlLastChanged(new Date(0));
                keyaccount.setSquareLogoUrlLastChanged(new Date(0));
            }
            if (keyaccount.getLandscapeLogoUrlLastChanged() == null) {
                LoggerFactory.getLogger(getClass()).error("the keyaccount {} has no landdcape-logo-url-changed-field", keyaccount.getId());
                keyaccount.setLandscapeLogoUrlLastChanged(new Date(0));
            }
            if (keyaccount.getSquareLogoUrlLastChanged() == null) {
                LoggerFactory.getLogger(getClass()).error("the keyaccount {} has no square-logo-url-changed-field", keyaccount.getId());
                keyaccount.setSquareLogoUrlLastChanged(new Date(0));
            }
            if (keyaccount.getMenubarLogoUrlLastChanged() == null) {
                LoggerFactory.getLogger(getClass()).error("the keyaccount {} has no menubar-logo-url-changed-field", keyaccount.getId());
                keyaccount.setMenubarLogoUrlLastChanged(new Date(0));
            }
        }

        return keyaccount;
    }

    private Keyaccount getKeyaccount(KeyaccountGroupProvider.Entry entry, XTCIService xtci) throws XTCIException, XTCIServiceException {
        return getKeyaccount(entry.getKeyaccountId(), xtci);
    }

    /**
     * Requests the parent's keyaccounts for shipping group PHOTOBOOK with visibility ALL. Returns
     * the first one whose id equals the client's keyaccount id, or null when the response has no
     * content or no id matches.
     */
    private Keyaccount getKeyaccount(int parentKeyaccountId, XTCIService xtci) throws XTCIException, XTCIServiceException {
        GenericKeyaccountsResponse keyaccountsResponse = xtci.getKeyaccounts(parentKeyaccountId, ShippingGroup.PHOTOBOOK, null, KeyaccountsVisibility.ALL);
        int myKeyaccountId = xtci.getClientData().getKeyaccountId();
        if (keyaccountsResponse.getContent() != null) {
            List<Keyaccount> ks = keyaccountsResponse.getContent().getKeyaccounts();
            for (Keyaccount keyaccount : ks) {
                if (keyaccount.getId() == myKeyaccountId) {
                    return keyaccount;
                }
            }
        }
        return null;
    }

    @Deprecated
    private void insertLogos(Keyaccount keyaccount, XTCIService xtci, Connection connection) throws SQLException {
        String stmt = "insert into logo_blobs (keyaccount,logotype,name,lastupdated) " +
                "values(?,?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(stmt);

        pstmt.setInt(1, keyaccount.getId());
        pstmt.setInt(2, LogoType.Landscape.getId());
        pstmt.setString(3, keyaccount.getShortName());
        pstmt.setLong(4, keyaccount.getLandscapeLogoUrlLastChanged().getTime());
        pstmt.execute();

        pstmt.setInt(1, keyaccount.getId());
        pstmt.setInt(2, LogoType.Square.getId());
        pstmt.setString(3, keyaccount.getShortName());
        pstmt.setLong(4, keyaccount.getLandscapeLogoUrlLastChanged().getTime());
        pstmt.execute();

        pstmt.setInt(1, keyaccount.getId());
        pstmt.setInt(2, LogoType.Menubar.getId());
        pstmt.setString(3, keyaccount.getShortName());
        if (keyaccount.getMenubarLogoUrlLastChanged() != null) {
            pstmt.setLong(4, keyaccount.getMenubarLogoUrlLastChanged().getTime());
        } else {
            pstmt.setLong(4, 0);
        }
        pstmt.execute();

    }

    /**
     * Keys under which ReloadableResourcesCache stores the last change date of each logo.
     * getXtciCacheKeyForLogoType maps LogoType to the same keys, so updateKeyAccountLogo and the
     * pixel fallback in getKeyaccountLogo share these entries.
     */
    private static final String KA_LANDSCAPE_LOGO = "KA_LANDSCAPE_LOGO";
    private static final String KA_SQUARE_LOGO = "KA_SQUARE_LOGO";
    private static final String KA_MENUBAR_LOGO = "KA_MENUBAR_LOGO";

    /**
     * Downloads one logo only when the cached change date and the keyaccount's date differ or
     * either is null; equal dates mean the stored blob is current. With a stream, the image is
     * written to cw/keyaccounts/<id>/<Type>.png and the new date is cached. Without one (no URL or
     * a failed download), the blob is deleted and a null date is cached, so the next call tries
     * again. A failed write or delete is only logged and leaves the cached date unchanged, which
     * also leads to a retry.
     */
    protected void updateKeyAccountLogo(AccessPath path, final Keyaccount keyaccount, ReloadableResourcesCache reloadableResourceCache, String keyOfChangeDateToLoad, LogoType logoType, java.util.Date updatedDate, final String url) {
        java.util.Date changedDate = reloadableResourceCache.getLastChangeDateFromCache(keyOfChangeDateToLoad, keyaccount.getId());
        if (changedDate == null || updatedDate == null || changedDate.compareTo(updatedDate) != 0) {
            InputStream inputStream = ensureImage(keyaccount.getShortName(), url, false);
            if (inputStream != null) {
                path.write(createKeyaccountId(logoType, keyaccount.getId()).toPath(), inputStream).ifOk(l -> {
                    reloadableResourceCache.putLastChangeDateAndValueInCache(keyOfChangeDateToLoad, updatedDate, keyaccount.getId(), Optional.none());
                    return Result.none();
                }).logErr();
            } else {
                path.delete(createKeyaccountId(logoType, keyaccount.getId()).toPath()).ifOk(en -> {
                    reloadableResourceCache.putLastChangeDateAndValueInCache(keyOfChangeDateToLoad, null, keyaccount.getId(), Optional.none());
                    return Result.none();
                }).logErr();
            }
        }
    }

    /**
     * Refreshes the landscape, square and menubar logos of the client keyaccount into data source
     * f, then commits the reloadable cache; an IOException from that commit is only logged. A null
     * f throws IllegalStateException. Every other failure, including XTCI or SQL errors from
     * getGenericKeyaccount, is caught and logged, so callers cannot tell whether any logo changed.
     */
    @Override
    public void updateKeyaccountLogos(final DataSource f, final XTCIService xtci, final Connection connection, final ReloadableResourcesCache reloadableResourcesCache) {
        if (f == null) {
            throw new IllegalStateException("TODO fixme: no datasource");
        }
        try {
            Keyaccount keyaccount = getGenericKeyaccount(connection, xtci);

            if (keyaccount != null) {

                AccessPath path = DS.access(f);
                updateKeyAccountLogo(path, keyaccount, reloadableResourcesCache, KA_LANDSCAPE_LOGO, LogoType.Landscape, keyaccount.getLandscapeLogoUrlLastChanged(), keyaccount.getLandscapeLogoURL());
                updateKeyAccountLogo(path, keyaccount, reloadableResourcesCache, KA_SQUARE_LOGO, LogoType.Square, keyaccount.getSquareLogoUrlLastChanged(), keyaccount.getSquareLogoURL());
                updateKeyAccountLogo(path, keyaccount, reloadableResourcesCache, KA_MENUBAR_LOGO, LogoType.Menubar, keyaccount.getMenubarLogoUrlLastChanged(), keyaccount.getMenubarLogoUrl());

                try {
                    reloadableResourcesCache.commit();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("Could not commit reloadable resource cache!", e);
                }
            }
        } catch (Throwable e) {
            Log.e(getClass(), e);
        }

    }

    /**
     * Returns null for a null or empty URL. A failed download is logged and yields null, unless
     * presetSymbolIfEmpty is true; in that case an image showing the name is generated instead,
     * and an error while generating is rethrown unchecked. updateKeyAccountLogo passes false, so
     * it never gets a generated image.
     */
    private InputStream ensureImage(String name, String url, boolean presetSymbolIfEmpty) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return provideUrlFile(url);
        } catch (Exception eex) {
            LoggerFactory.getLogger(getClass()).error("failed to load from " + url, eex);
            if (presetSymbolIfEmpty) {
                try {
                    return generateImage(name);
                } catch (Exception ex2) {
                    throw new RuntimeException("this is not expected", ex2);
                }
            }
        }
        return null;
    }

    /**
     * Opens the URL through Firebase Performance instrumentation and copies the whole body into
     * memory. The network stream is closed before returning, so the caller's stream holds no
     * connection. An HTTP or I/O error from getInputStream propagates as IOException.
     */
    private InputStream provideUrlFile(String url) throws IOException {
        URL u = new URL(url);
        URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
        InputStream is = urlConnection.getInputStream();
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            UtilIO.transfer(is, bo);
            return new ByteArrayInputStream(bo.getBackingBuffer());
        } finally {
            is.close();
        }
    }

    /**
     * Renders a 440x120 PNG: transparent for a null name, otherwise black anti-aliased text of
     * size 32 centred on white. The text starts at half the width minus half its measured width,
     * with its baseline at half the height plus half the text size. So text 200 wide starts at x =
     * 220 - 100 = 120, with baseline y = 60 + 16 = 76. The image is encoded as PNG with quality 90
     * to a uniquely named file in the cache directory, then read back into a byte array stream.
     */
    private InputStream generateImage(String name) throws IOException {
        // generate image and store it
        IBitmap b = SkiaGraphics.getInstance().createBitmap(440, 120);
        if (name == null) {
            // transparent
            b.eraseColor(0x00000000);
        } else {
            // white background, black text
            b.eraseColor(0xFFFFFFFF);
            ICanvas canvas = SkiaGraphics.getInstance().createCanvas(b);
            IPaint paint = SkiaGraphics.getInstance().createPaint();
            paint.setTextSize(32);
            paint.setColor(0xFF000000);
            paint.setAntiAlias(true);
            float l = paint.measureText(name);
            canvas.drawText(name, b.getWidth() / 2 - l / 2, b.getHeight() / 2 + paint.getTextSize() / 2, paint);
        }
        File target = new File(RuntimeContext.getInstance().getCacheDirectory(), UUID.randomUUID().toString() + ".png");
        SkiaGraphics.getInstance().encodeFile(b, target, IGraphics.IImageFormat.PNG, 90);
        byte[] buf = new byte[(int) target.length()];
        FileInputStream fin = new FileInputStream(target);
        ByteArrayInputStream bin;
        try {
            fin.read(buf);
            bin = new ByteArrayInputStream(buf);
        } finally {
            fin.close();
        }
        return bin;
    }

    /**
     * Replaces the ordering-details blob and updates its existing xtci_blobs_responses row with
     * the path and the current date. It then drops the cache so that getOrderingDetails reloads.
     * The UPDATE changes nothing when no such row exists, so a full update must have run first. It
     * runs on the caller's connection in whatever auto-commit mode that connection has.
     */
    public void updateOrderingDetails(Connection connection, OrderingDetailsResponse orderingDetails) throws SQLException {
        // persist data
        Path orderdetailsPath = Path.create("cw", "xtci_blobs_responses", ID_ORDERDETAILS);

        if (vfsArticles != null) {
            vfsArticles.execute(Id.createEmpty("cw"),tx -> {
                return tx.getAbstraction(DSPathWrite.class).get().write(orderdetailsPath, stream -> {
                    Streams.transfer(ImplUtil.marshall(orderingDetails,"orderdetails"),stream);
                    return Result.none();
                });
            });
        }

        final PreparedStatement stmt = connection.prepareStatement("UPDATE xtci_blobs_responses SET xmldata=?, lastUpdated=? WHERE name=?");
        stmt.setString(1, orderdetailsPath.toString());
        stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
        stmt.setString(3, "orderdetails");
        stmt.execute();

        synchronized (this) {
            // clear cache
            cache = null;
        }

    }

    /**
     * Deletes only the index rows of the given article ids. Their blobs in the "cw" data source
     * and their article_categories and article_addon rows are not touched. Without an index row,
     * readArticle fails for that id, and the category queries, which join xtci_blobs_article, no
     * longer list it.
     */
    private void giftShopRemoveArticles(Connection connection, List<Integer> asInteger) throws SQLException {
        String deleteStringStmt = "DELETE FROM xtci_blobs_article WHERE id = ?";
        PreparedStatement delStmnt = connection.prepareStatement(deleteStringStmt);

        for(Integer id : asInteger){
            delStmnt.setInt(1, id);
            delStmnt.execute();
        }
    }

    /**
     * Replaces each article's category rows with a single Gift row. The delete comes first so that
     * repeated gift updates never add duplicate rows.
     */
    private void giftShopInsertArticleCategories(Connection connection, PricelistResponse pricelistResponse)throws SQLException{

        String stmtCategory = "INSERT INTO article_categories (articleId,categoryId) VALUES(?,?)";
        PreparedStatement categoriesPStmnt = connection.prepareStatement(stmtCategory);

        String stmtDeleteCategory = "DELETE FROM article_categories WHERE articleId = ?";
        PreparedStatement delCategoriesPStmnt = connection.prepareStatement(stmtDeleteCategory);

        for (Article article : pricelistResponse.getContent().getArticles().getArticles()) {
            delCategoriesPStmnt.setInt(1, article.getId());
            delCategoriesPStmnt.execute();

            int categoryId = ArticleCategory.Gift.getId();
            categoriesPStmnt.setInt(1, article.getId());
            categoriesPStmnt.setInt(2, categoryId);
            categoriesPStmnt.execute();

        }
    }


    /**
     * Writes each article's XML blob to cw/xtci_blobs_article/<id> plus an index row holding that
     * path. An article is skipped when it is in deactivated, or when it is outside group 23 and
     * none of its base prices matches the client's input source from xtciService. A failed blob
     * write aborts with SQLException. With delete true the old row is removed before inserting,
     * which lets giftShopArticleUpdate replace rows that a full update would have wiped.
     */
    private void insertArticles(Connection connection,
                                PricelistResponse pricelistResponse,
                                List<String> deactivated,
                                DataSourceTransaction tx,
                                boolean delete) throws SQLException {

        String stmtArticleString = "INSERT INTO xtci_blobs_article (id,xmldata) VALUES (?,?)";
        PreparedStatement stmt = connection.prepareStatement(stmtArticleString);

        String deleteStringStmt = "DELETE FROM xtci_blobs_article WHERE id = ?";
        PreparedStatement delStmnt = connection.prepareStatement(deleteStringStmt);

        for (Article article : pricelistResponse.getContent().getArticles().getArticles()) {

            if (article.getGroup() != 23) {
                // outside group 23, keep only articles with a base price for the client's input source
                boolean skipArticle = true;
                for (Price price : article.getBasePrices().getPrices()) {
                    try {
                        // The input source is read through xtciService for every price, so setXTCI
                        // must have run first. An interruption is logged and that price counts as
                        // no match.
                        if (price.getInputSource() == xtciService.get().getXTCI().getClientData().getInputSource().getId()) {
                            skipArticle = false;
                        }
                    } catch (InterruptedException e) {
                        LoggerFactory.getLogger(getClass()).info("Interrupted while trying to check inputsource!");
                    }
                }
                if (skipArticle) {
                    continue;
                }
            }

            if (deactivated != null) {
                if (deactivated.contains(String.valueOf(article.getId()))) {
                    continue;
                }
            }

            Path transientPath = Path.create("cw", "xtci_blobs_article", article.getId() + "");

            Result written = tx.getAbstraction(DSPathWrite.class).get().write(transientPath, stream -> {
                Streams.transfer(ImplUtil.marshall(article,"article"),stream);

                return  Result.none();
            });
            if (written.hasErr()) {
                throw new SQLException(((DSErr) written.getErr()).asException());
            }

            if(delete){
                delStmnt.setInt(1, article.getId());
                delStmnt.execute();
            }
            stmt.setInt(1, article.getId());
            // The cache readers rebuild the Path from this string by dropping its first character
            // and splitting the rest on "/".
            stmt.setString(2, transientPath.toString());
            stmt.execute();
        }
    }

    /**
     * Stores add-ons the same way as articles and links each one to its linked articles in
     * article_addon; nothing happens when the pricelist has no add-on list. With delete true, the
     * existing add-on row and each new (article, add-on) link are deleted before reinsertion. The
     * previously stored blob is also read, and its linked articles are merged with the new ones:
     * Kotlin plus and distinct keep the old entries first and drop duplicates by equals. Links
     * known only from the old blob keep their existing article_addon rows.
     */
    private void insertAddons(Connection connection, PricelistResponse pricelistResponse,  DataSourceTransaction tx, boolean delete) throws SQLException {

        if(pricelistResponse.getContent().getAddOns()!=null && pricelistResponse.getContent().getAddOns().getAddOns()!=null) {

            String stmtAddonString = "INSERT INTO xtci_blobs_addon (id,xmldata) VALUES (?,?)";
            PreparedStatement addonStmt = connection.prepareStatement(stmtAddonString);

            String deleteAddonStringStmt = "DELETE FROM xtci_blobs_addon WHERE id = ?";
            PreparedStatement delAddonStmt = connection.prepareStatement(deleteAddonStringStmt);

            String stmtCategory = "INSERT INTO article_addon (articleId,addonId) VALUES (?,?)";
            PreparedStatement categoriesPStmnt = connection.prepareStatement(stmtCategory);

            String stmtDeleteCategory = "DELETE FROM article_addon WHERE articleId = ? AND addonId = ?";
            PreparedStatement delCategoriesPStmnt = connection.prepareStatement(stmtDeleteCategory);

            for (AddOn addon : pricelistResponse.getContent().getAddOns().getAddOns()) {

                Path transientPath = Path.create("cw", "xtci_blobs_addon", addon.getId() + "");
                for (IDObject article : addon.getLinkedArticles().getLinkedArticles()) {
                    if (delete) {
                        delCategoriesPStmnt.setInt(1, article.getId());
                        delCategoriesPStmnt.setInt(2, addon.getId());
                        delCategoriesPStmnt.execute();
                    }
                    categoriesPStmnt.setInt(1, article.getId());
                    categoriesPStmnt.setInt(2, addon.getId());
                    categoriesPStmnt.execute();
                }
                if (delete) {
                    delAddonStmt.setInt(1, addon.getId());
                    delAddonStmt.execute();
                    // The read must come before the write below so the merge sees the old blob and
                    // not the new one.
                    tx.getAbstraction(DSPathRead.class).get().read(transientPath, stream -> {
                        AddOn tmpAddon = ImplUtil.unmarshall(stream,AddOn.class);
                        List<IDObject> coverList = tmpAddon.getLinkedArticles().getLinkedArticles();
                        List<IDObject> pricelistArticles = addon.getLinkedArticles().getLinkedArticles();
                        List<IDObject> toAdd = CollectionsKt.plus(coverList, pricelistArticles);
                        List<IDObject> articleList = CollectionsKt.distinct(toAdd);

                        // now we have a single list, now add it to the pricelist addon.
                        addon.getLinkedArticles().setLinkedArticles(articleList);

                        return Result.none();
                    });
                }

                tx.getAbstraction(DSPathWrite.class).get().write(transientPath, stream -> {
                    Streams.transfer(ImplUtil.marshall(addon, "addon"), stream);

                    return Result.none();
                });

                addonStmt.setInt(1, addon.getId());
                addonStmt.setString(2, transientPath.toString());
                addonStmt.execute();
            }
        }
    }

    /**
     * Writes every transfer blob and index row. There is no delete mode: only internalUpdate calls
     * it, after xtci_blobs_transfer was emptied.
     */
    private void insertTransfers(Connection connection, PricelistResponse pricelistResponse, DataSourceTransaction tx) throws SQLException {
        String stmtString = "INSERT INTO xtci_blobs_transfer (id,xmldata) VALUES (?,?)";
        PreparedStatement stmt = connection.prepareStatement(stmtString);
        for (Transfer transfer : pricelistResponse.getContent().getTransfers().getTransfers()) {

            Path transientPath = Path.create("cw", "xtci_blobs_transfer", transfer.getId() + "");

            tx.getAbstraction(DSPathWrite.class).get().write(transientPath, outputStream -> {
                Streams.transfer(ImplUtil.marshall(transfer,"transfer"),outputStream);
                return Result.none();
            });

            stmt.setInt(1, transfer.getId());
            stmt.setString(2, transientPath.toString());
            stmt.execute();
        }
    }

// read-only-data support

    private EntityCache getCache() {
        // Double-checked lazy init; update methods set cache to null inside synchronized(this) to
        // force a rebuild. The field is volatile and is read once into a local.
        EntityCache current = cache;
        if (current == null) {
            synchronized (this) {
                current = cache;
                if (current == null) {
                    // Constructing an EntityCache only allocates empty maps; its getters read all
                    // data on demand.
                    current = new EntityCache(pool, vfsArticles);
                    cache = current;
                }
            }
        }
        return current;
    }

    /**
     * Ids stored in the params blob at the last full update: the configured list plus the fixed
     * ids. A gift-shop update does not change this list.
     */
    @Override
    public List<String> getBlockedArticles() throws EntityNotFoundException {
        return getCache().getXtciParameters().getDeactivatedArticles();
    }

    /**
     * Id of the fallback image cw/raw/transparent_pixel.png, which getKeyaccountLogo copies over a
     * missing logo. This method does not check that the blob exists.
     */
    public Id getTransparentPixel() throws Exception {
        Id transparentPixel = Id.create("cw", "raw", "transparent_pixel.png");
        return transparentPixel;
    }

    /**
     * Marks every logo as unchecked before installing the new service. getKeyaccountLogo then
     * looks each logo up again instead of trusting flags set under the previous service.
     */
    @Override
    public void setXTCI(CWMXTCIService xtci) {
        for (int i = 0; i < LogoType.values().length; i++) {
            logosMap.put(i, false);
        }
        this.xtciService.set(xtci);
    }


    @Override
    public Id getKeyaccountLogo(LogoType id) throws EntityNotFoundException, InterruptedException {
        return getKeyaccountLogo(id, true);
    }

    /**
     * Returns the storage id of a keyaccount logo. If the flag in logosMap is not set, the blob is
     * looked up. When it is absent and loadIfMissing is true, updateKeyaccountLogos refreshes all
     * three logos on a pooled connection and the lookup is repeated. If the logo is still
     * unavailable, the transparent pixel is copied to the logo id, the current time is cached as
     * its change date, and the pixel's own id is returned. The flag stays false, so the next call
     * tries again. A failure in the fallback is logged and the logo id is returned.
     */
    @Override
    public Id getKeyaccountLogo(LogoType id, boolean loadIfMissing) throws EntityNotFoundException, InterruptedException {

        DataSource dataSource = vfsArticles.get("cw").get();

        int keyaccountId = getKeyaccount();
        Id keyaccountLogoIdentifier = createKeyaccountId(id, keyaccountId);

        CWMXTCIService xtci = xtciService.get();
        // xtci is null until setXTCI has run. In that case no refresh happens and the fallback
        // records no change date.
        boolean logoExists = logosMap.get(id.ordinal()) == null ? false : logosMap.get(id.ordinal());

        if (!logoExists) {
            Result getRes = DS.get(dataSource, keyaccountLogoIdentifier);
            if (getRes.isOk()) {
                logosMap.put(id.ordinal(), true);
            } else {
                if (loadIfMissing) {
                    try {
                        if (xtci != null) {
                            // The pooled connection taken here is closed once the refresh returns.
                            Connection logoConnection = this.pool.getConnection();
                            try {
                                updateKeyaccountLogos(dataSource, xtci.getXTCI(), logoConnection, xtci.getReloadableResourceCache());
                            } finally {
                                logoConnection.close();
                            }
                        }
                        getRes = DS.get(dataSource, keyaccountLogoIdentifier);
                        if (getRes.isOk()) {
                            logosMap.put(id.ordinal(), true);
                        }
                    } catch (Throwable e) {
                        Log.e(getClass(), e);
                    }
                }
            }
        }

        // logoExists might have changed (loading failed)

        boolean isLogoNowAvailable = logosMap.get(id.ordinal()) == null ? false : logosMap.get(id.ordinal());
        if (!isLogoNowAvailable) {
            try {
                Id pixelId = getTransparentPixel();
                Result<Long, DSErr> copyRes = DS.copyBlob(dataSource, pixelId.toPath(), dataSource, keyaccountLogoIdentifier.toPath());
                copyRes.map(tr -> {
                    if (xtci != null) {
                        xtci.getReloadableResourceCache().putLastChangeDateAndValueInCache(getXtciCacheKeyForLogoType(id), new java.util.Date(), keyaccountId, Optional.none());
                    }
                    return Result.none();
                }).logErr();
                return pixelId;
            } catch (Exception e) {
                Log.e(getClass(), e);
            }
        }

        return keyaccountLogoIdentifier;
    }

    /**
     * Maps each logo type to the reloadable-cache key that updateKeyaccountLogos also uses. Any
     * other type throws RuntimeException.
     */
    private String getXtciCacheKeyForLogoType(LogoType type) {
        switch (type) {
            case Square: {
                return KA_SQUARE_LOGO;
            }
            case Landscape: {
                return KA_LANDSCAPE_LOGO;
            }
            case Menubar: {
                return KA_MENUBAR_LOGO;
            }
            default: {
                throw new RuntimeException("Invalid type for logo " + type);
            }
        }
    }

    /**
     * Builds cw/keyaccounts/<keyaccountId>/<enum name>.png; for example, keyaccount 4711 and
     * Landscape give cw/keyaccounts/4711/Landscape.png. The logo write, delete, lookup and pixel
     * copy all use this one scheme.
     */
    private Id createKeyaccountId(LogoType type, int keyaccountId) {
        return Id.create("cw", "keyaccounts", keyaccountId + "", type.name() + ".png");
    }

    /**
     * The keyaccount id comes from the stored params, and the name comes from keyaccount_data,
     * which updateName writes. The cache keeps the first name it reads.
     */
    @Override
    public String getKeyaccountName() throws EntityNotFoundException {
        return getCache().getKeyaccountName(getKeyaccount());
    }

    /**
     * Articles take precedence: an id that exists as both article and add-on yields the article's
     * editor name. Both checks load the entity and memoize it in the cache.
     */
    @Override
    public String getName(int articleId) throws EntityNotFoundException {
        if (hasArticle(articleId)) {
            return getCache().getArticle(articleId).getEditorName();
        }
        if (hasAddon(articleId)) {
            return getCache().getAddOn(articleId).getEditorName();
        }
        throw new EntityNotFoundException("id=" + articleId);
    }

    @Override
    public InputSource getInputSource() throws EntityNotFoundException {
        return getCache().getXtciParameters().getInputSource();
    }


    /**
     * The client keyaccount id stored in the params blob at the last full update.
     */
    @Override
    public int getKeyaccount() throws EntityNotFoundException {
        return getCache().getXtciParameters().getKeyaccount();
    }

    @Override
    public String getServerUrl() throws EntityNotFoundException {
        return getCache().getXtciParameters().getServerUrl();
    }

    /**
     * Takes the first country in the stored ordering details. An empty country list makes get(0)
     * throw IndexOutOfBoundsException.
     */
    @Override
    public CountryCode getPrimaryCountry() throws EntityNotFoundException {
        Country country = getCache().getOrderingDetails().getContent().getCountries().getCountries().get(0);
        String countryId = country.getId();
        return CountryCode.getByCode(countryId);
    }

    /**
     * Takes the first currency in the ordering details. Every Money this class builds uses this
     * currency.
     */
    @Override
    public CurrencyCode getCurrency() throws EntityNotFoundException {
        String currencyId = getCache().getOrderingDetails().getContent().getCurrencies().getCurrencies().get(0).getId();
        return CurrencyCode.getByCode(currencyId);
    }

    @Override
    public int getShippingGroupOfArticle(int articleId) throws EntityNotFoundException {
        return getCache().getArticle(articleId).getGroup();
    }

    /**
     * Parses the locale stored by insertProperties. A missing property surfaces as
     * EntityNotFoundException from getPropertyValue.
     */
    @Override
    public Locale getLocale() throws EntityNotFoundException {
        return UtilI8N.getLocaleFromString(getCache().getPropertyValue(PROPERTY_XTCI_CLIENT_LOCALE));
    }

    /**
     * Total price for quantity pieces. forceQuantity is true, so unit and tier prices are
     * multiplied, photo packages are split into base plus extra photos, and all parts are summed.
     * With fallback, a failure for the requested delivery type is retried with each stored
     * delivery type in order, which may include the requested one again; the first success wins.
     * If all attempts fail, the first exception is rethrown.
     */
    @Override
    public Money getArticlePriceMultipliedByQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean fallback) throws EntityNotFoundException {

        CurrencyCode currency = getCurrency();


        try {
            Price price = getArticlePriceSumInternal(articleId, quantity, deliveryType, null, true);
            return Money.moneyOf(currency, price.getPrice());
        } catch (EntityNotFoundException e) {
            if (fallback) {
                LoggerFactory.getLogger(getClass()).error("Did not find price", e);
                List<DeliveryType> deliveryTypes = getDeliveryTypes();
                for (DeliveryType fbDeliveryType : deliveryTypes) {
                    try {
                        Price price = getArticlePriceSumInternal(articleId, quantity, fbDeliveryType, null, true);
                        return Money.moneyOf(currency, price.getPrice());
                    } catch (EntityNotFoundException ex) {
                        LoggerFactory.getLogger(getClass()).error("Did not find price", ex);
                    }
                }
                throw e;
            }
            throw e;
        }
    }

    @Override
    public Money getCheapestPossibleArticlePrice(int articleId, int quantity, DeliveryType deliveryType) throws EntityNotFoundException {
        return getCheapestPossibleArticlePrice(articleId, quantity, deliveryType, null);
    }

    /**
     * Unlike getArticlePriceMultipliedByQuantity, forceQuantity is false here, so the parts are
     * unit or tier prices not multiplied by quantity; the result is their sum. A null source means
     * the client input source from the params.
     */
    @Override
    public Money getCheapestPossibleArticlePrice(int articleId, int quantity, DeliveryType deliveryType, InputSource source) throws EntityNotFoundException {
        CurrencyCode currency = getCurrency();
        Price price = getArticlePriceSumInternal(articleId, quantity, deliveryType, source, false);
        return Money.moneyOf(currency, price.getPrice());
    }

    /**
     * Value holder for one price component returned by getArticlePricesWithQuantity. quantity is
     * the number of items the component covers. basePackageSize is set only on a photo
     * base-package entry and is null otherwise.
     */
    public static class PriceWithQuantity {
        private Price price;
        private Integer quantity;
        private Integer artId;
        private String name;
        private CurrencyCode currency;
        private Integer basePackageSize;

        public PriceWithQuantity(Price price, Integer quantity, Integer artId, String name, CurrencyCode currency, Integer basePackageSize) {
            this.price = price;
            this.quantity = quantity;
            this.artId = artId;
            this.name = name;
            this.currency = currency;
            this.basePackageSize = basePackageSize;
        }

        public String getName() {
            return name;
        }

        public CurrencyCode getCurrency() {
            return currency;
        }

        public Integer getArtId() {
            return artId;
        }

        public Price getPrice() {
            return price;
        }

        public Integer getQuantity() {
            return quantity;
        }
        public Integer getBasePackageSize(){
            return basePackageSize;
        }
    }

    /**
     * Derives the number of photos in the base package from the additional-photo tiers. Over all
     * PHOTO_ADDITIONAL_PRICE prices with the given delivery type and input source, it takes the
     * smallest tier quantity minus one. Example: tiers starting at 11 and 51 give min(10, 50) =
     * 10. Integer.MAX_VALUE is the start value, so when no tier matches the result stays MAX_VALUE
     * and the method throws EntityNotFoundException.
     */
    public static int getBasePackageSize(Prices priceContainer, DeliveryType mDeliveryType, int inputSource) throws EntityNotFoundException {
        int inputSourceId = inputSource;
        int mDeliveryTypeId = mDeliveryType.getId();
        int basePackageSize = Accumulate.accumulate(Integer.MAX_VALUE, priceContainer.getPrices(),
                (basePackageSizeAccumulated, price) -> {
                    if (price.getDeliveryType() == mDeliveryTypeId && price.getInputSource() == inputSourceId
                            && price.getType().equals(DiscountType.PHOTO_ADDITIONAL_PRICE.getId())) {
                        return Math.min(basePackageSizeAccumulated, (price.getQuantity() - 1));
                    } else {
                        return basePackageSizeAccumulated;
                    }
                }
        );
        if (basePackageSize == Integer.MAX_VALUE) {
            throw new EntityNotFoundException("could not determine base package size!");
        }
        return basePackageSize;
    }

    /**
     * Splits an article price into components. Without a discount container, or for quantity 1
     * without photo base prices, the base price for the input source and delivery type is used.
     * Otherwise the tier found for quantity decides. A photo base tier yields the base package,
     * and a photo additional tier yields the base package plus extra photos. Any other tier, or a
     * non-photo article, yields the lowest tier price. With forceQuantity the values are totals;
     * otherwise they are unit prices.
     */
    private List<PriceWithQuantity> getArticlePricesInternal(int articleId, int quantity, DeliveryType deliveryType, InputSource source, boolean forceQuantity) throws EntityNotFoundException {
        List<PriceWithQuantity> result = new ArrayList<>();
        int inputSourceId = source != null ? source.getId() : getInputSource().getId();
        Article article = getCache().getArticle(articleId);
        if (article != null) {
            Prices priceContainer = article.getDiscountPrices();

            DiscountType photoBasePriceType = DiscountType.PHOTO_BASE_PRICE;
            // Whether the article has any PHOTO_BASE_PRICE discount price. If so, the base-package
            // logic applies even for quantity 1.
            int photoBaseTypes = article.getDiscountPricesOfType(photoBasePriceType.getId(), 1).size();
            boolean photoSpecialPrices = photoBaseTypes > 0;

            String priceType;
            if (priceContainer != null && (quantity != 1 || photoSpecialPrices)) {
                if (photoSpecialPrices) {
                    Price price = priceContainer.getPrice(inputSourceId, deliveryType.getId(), quantity);
                    int mQuantity;
                    if (price != null) {
                        mQuantity = price.getQuantity();
                        priceType = price.getType();
                    } else {
                        // No tier exists for this quantity. The empty type matches neither photo
                        // branch, and quantity 1 makes getLowestPriceForQuantity use the base
                        // price.
                        priceType = "";
                        mQuantity = 1;
                    }
                    if (priceType.equals(photoBasePriceType.getId())) {
                        Price basePrice = priceContainer.getPrice(inputSourceId, deliveryType.getId(), mQuantity, photoBasePriceType.getId());
                        int basePriceCard = getBasePackageSize(priceContainer, deliveryType, inputSourceId);
                        result.add(new PriceWithQuantity(basePrice, 1, articleId, getName(articleId), getCurrency(), basePriceCard));
                    } else if (priceType.equals(DiscountType.PHOTO_ADDITIONAL_PRICE.getId())) {
                        // Extra photos beyond the package: the base package price is added once,
                        // then the tier's per-photo price for quantity minus package size.
                        // Example: quantity 25, package 10 and per-photo price 12 give a second
                        // entry for 15 photos, priced 12 * 15 = 180 with forceQuantity or 12
                        // without.
                        Price basePrice = priceContainer.getPrice(inputSourceId, deliveryType.getId(), photoBasePriceType.getId());
                        int basePriceCard = getBasePackageSize(priceContainer, deliveryType, inputSourceId);
                        result.add(new PriceWithQuantity(basePrice, 1, articleId, getName(articleId), getCurrency(), basePriceCard));
                        Price additionalPrice = priceContainer.getPrice(inputSourceId, deliveryType.getId(), mQuantity, DiscountType.PHOTO_ADDITIONAL_PRICE.getId());
                        // additionalPrice belongs to the cached Article, so only a copy is scaled;
                        // scaling it in place would change every later lookup.
                        Price additionalPriceResult = new Price(additionalPrice);
                        if (forceQuantity) {
                            int delta = quantity - basePriceCard;
                            additionalPriceResult.setPrice(additionalPrice.getPrice() * delta);
                            result.add(new PriceWithQuantity(additionalPriceResult, delta, articleId, getName(articleId), getCurrency(), null));
                        } else {
                            result.add(new PriceWithQuantity(additionalPrice, quantity - basePriceCard, articleId, getName(articleId), getCurrency(), null));
                        }
                    } else {
                        Price photoPrice = getLowestPriceForQuantity(quantity, deliveryType, inputSourceId, article, priceContainer, mQuantity, forceQuantity);
                        result.add(new PriceWithQuantity(photoPrice, quantity, articleId, getName(articleId), getCurrency(), null));
                    }
                } else {
                    Price price = priceContainer.getPrice(inputSourceId, deliveryType.getId(), quantity);
                    int priceQuantity = price != null ? price.getQuantity() : 1;
                    Price photoPrice = getLowestPriceForQuantity(quantity, deliveryType, inputSourceId, article, priceContainer, priceQuantity, forceQuantity);
                    result.add(new PriceWithQuantity(photoPrice, quantity, articleId, getName(articleId), getCurrency(), null));
                }
            } else {
                Price basePrice = article.getBasePrices().getPrice(
                        inputSourceId,
                        deliveryType.getId());

                if (forceQuantity && basePrice != null) {
                    // A missing base price still adds an entry with a null price.
                    // getArticlePriceSumInternal then ends with a null sum and throws
                    // EntityNotFoundException.
                    basePrice = new Price(basePrice);
                    basePrice.setPrice(basePrice.getPrice() * quantity);
                }
                result.add(new PriceWithQuantity(basePrice, quantity, articleId, getName(articleId), getCurrency(), null));
            }
        }
        // The list can only be empty here when the article lookup gave null; otherwise the cache
        // getter throws EntityNotFoundException itself.
        if (result.size() == 0) {
            throw new EntityNotFoundException("no price for article " + articleId
                    + " for deliveryType " + deliveryType);
        }
        return result;
    }


    /**
     * Adds the component values into a copy of the first component, so the result keeps the level,
     * type and other fields of that first component. Example: base package 999 plus extra photos
     * 180 gives 1179 with the base package's level. getAddonPrice compares that level with
     * INHERITED_FOR_ADDONS prices.
     */
    private Price getArticlePriceSumInternal(int articleId, int quantity, DeliveryType deliveryType, InputSource source, boolean forceQuantity) throws EntityNotFoundException {
        Price articlePriceSum = null;
        for (PriceWithQuantity price : getArticlePricesInternal(articleId, quantity, deliveryType, source, forceQuantity)) {
            if (articlePriceSum == null) {
                articlePriceSum = price.price;
            } else {
                // A fresh copy on each addition keeps the first component, which may be a cached
                // Price, unmodified.
                articlePriceSum = new Price(articlePriceSum);
                articlePriceSum.setPrice(articlePriceSum.getPrice() + price.price.getPrice());
            }
        }
        if (articlePriceSum == null) {
            throw new EntityNotFoundException("no price for article " + articleId
                    + " for deliveryType " + deliveryType);
        }
        return articlePriceSum;
    }

    /**
     * Uses the tier price when the matched tier quantity is above 1 and the base price otherwise,
     * both for the given input source and delivery type. Returns null when no price exists or its
     * value is null. With forceQuantity a copy is multiplied by the full quantity; for example,
     * tier price 29 for quantity 120 gives 3480.
     */
    private Price getLowestPriceForQuantity(int quantity, DeliveryType deliveryType, int inputSourceId, Article article, Prices priceContainer, int priceQuantity, boolean forceQuantity) {
        Price photoPrice;
        if (priceQuantity > 1) {
            Log.d(getClass(),
                    "## In getArticlePrice(), quantity: " + quantity
                            + " so get the discount price to: " + priceQuantity);

            // get price for special quantity
            photoPrice = priceContainer
                    .getPrice(
                            inputSourceId,
                            deliveryType.getId(),
                            priceQuantity);
        } else {
            photoPrice = article.getBasePrices().getPrice(
                    inputSourceId,
                    deliveryType.getId());
        }
        if (photoPrice != null && photoPrice.getPriceNullable() != null) {
            if(forceQuantity){
                // As elsewhere, only a copy is scaled, so the cached Article's price stays a unit
                // price.
                photoPrice = new Price(photoPrice);
                photoPrice.setPrice(photoPrice.getPrice()*quantity);
            }
            return photoPrice;
        }
        return null;
    }

    /**
     * Returns the first base price in the article's list, whatever its delivery type or input
     * source. An article with no base prices throws EntityNotFoundException. getCovers and
     * getCheapestArticleBasePrice compare these values.
     */
    @Override
    public Money getArticleBasePrice(int articleId) throws EntityNotFoundException {
        CurrencyCode currency = getCurrency();
        Article article = getCache().getArticle(articleId);
        if (article != null) {
            for (Price price : article.getBasePrices().getPrices()) {
                return Money.moneyOf(currency, price.getPrice());
            }

        }
        throw new EntityNotFoundException("article not found " + articleId);
    }

    @Override
    public Money getAddonPrice(int articleId, int addonId,
                               int addonQuantity, DeliveryType deliveryType) throws EntityNotFoundException {
        return getAddonPrice(articleId, 1, addonId, addonQuantity, deliveryType);
    }

    @Override
    public int getPageStep(int articleId) throws EntityNotFoundException {
        Article articleById = getArticleById(articleId);
        if (articleById == null) {
            throw new EntityNotFoundException("article not found " + articleId);
        }
        return articleById.getPageStep();

    }

    /**
     * Finds the add-on price for the client input source and the given delivery type, multiplied
     * by addonQuantity. The discount path applies only when the add-on has discount prices,
     * addonQuantity is not 1 and the article has discount prices. It scans the add-on's discount
     * list, then its base list, and returns the first match. A match is an untyped price, an
     * INHERITED_FOR_ADDONS price whose level equals the article price's level, or a QUANTITY price
     * for exactly addonQuantity. Otherwise the first matching base price is used, and no match at
     * all throws EntityNotFoundException.
     */
    @Override
    public Money getAddonPrice(int articleId, int articleQuantity, int addonId,
                               int addonQuantity, DeliveryType deliveryType) throws EntityNotFoundException {

        CurrencyCode currency = getCurrency();
        int inputSourceId = getInputSource().getId();
        int deliveryTypeId = deliveryType.getId();

        Article article = getArticleById(articleId);
        // True when the article cannot be resolved or has no discount prices. That forces the
        // plain base-price path below.
        boolean containsNoDiscount = article == null ? true : (
                article.getDiscountPrices() == null ? true : (article.getDiscountPrices().getPrices() == null ? true : (article.getDiscountPrices().getPrices().size() == 0)));

        AddOn addon = getCache().getAddOn(addonId);

        if (addon.getDiscountPrices() != null && addonQuantity != 1 && !containsNoDiscount) {
            List<Price>[] priceListsReverseOrder = new List[]{addon.getDiscountPrices().getPrices(), addon.getBasePrices().getPrices()};

            // Computed once before the scan. Its level, taken from the first price component, is
            // what INHERITED_FOR_ADDONS prices must match. An article without a price throws here.
            Price articlePrice = getArticlePriceSumInternal(articleId, articleQuantity, deliveryType, null, false);
            for (int i = 0; i < 2; i++) {
                List<Price> priceList = priceListsReverseOrder[i];
                for (int j = 0; j < priceList.size(); j++) {
                    Price price = priceList.get(j);
                    if (price.getDeliveryType() == deliveryTypeId
                            && price.getInputSource() == inputSourceId) {
                        if (price.getType() == null) {
                            return Money.moneyOf(currency, price.getPrice() * addonQuantity);
                        } else if (price.getType().equals(DiscountType.INHERITED_FOR_ADDONS.getId())) {
                            if (price.getLevel() == articlePrice.getLevel()) {
                                return Money.moneyOf(currency, price.getPrice() * addonQuantity);
                            }
                        } else if (price.getType().equals(DiscountType.QUANTITY.getId())
                                && addonQuantity == price.getQuantity()) {
                            // Example: a QUANTITY price of 50 for quantity 3 matches only when
                            // addonQuantity is 3, and then gives 150.
                            return Money.moneyOf(currency, price.getPrice() * addonQuantity);
                        }
                    }
                }
            }
        } else {
            List<Price> prices = addon.getBasePrices().getPrices();
            for (int i = 0; i < prices.size(); i++) {
                Price price = prices.get(i);
                if (price.getDeliveryType() == deliveryTypeId
                        && price.getInputSource() == inputSourceId) {
                    return Money.moneyOf(currency, price.getPrice() * addonQuantity);
                }
            }
        }
        throw new EntityNotFoundException("no price for addon "
                + addonId + " for article " + articleId
                + " for deliveryType " + deliveryType);
    }

    /**
     * Any exception from the cache counts as absent. A found add-on stays memoized in the cache.
     */
    @Override
    public boolean hasAddon(int addonId) {
        boolean res = false;
        try {
            AddOn a = getCache().getAddOn(addonId);
            if (a != null) {
                res = true;
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    /**
     * Same as hasAddon, but for articles. getName uses both to decide which entity holds the id.
     */
    @Override
    public boolean hasArticle(int articleId) {
        boolean res = false;
        try {
            Article a = getCache().getArticle(articleId);
            if (a != null) {
                res = true;
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    /**
     * Both VAT values come from the params blob, which insertBlobs always builds with the same
     * fixed values.
     */
    @Override
    public boolean pricesIncludesVAT() throws EntityNotFoundException {
        return getCache().getXtciParameters().isPricesIncludesVAT();
    }

    @Override
    public double getVATShare() throws EntityNotFoundException {
        return getCache().getXtciParameters().getVATShare();
    }

    /**
     * Delivery types stored in the params at the last full update; XtciParameters.getDeliveryTypes
     * drops unknown ids. The fallback loops in the price methods iterate this list.
     */
    @Override
    public List<DeliveryType> getDeliveryTypes() throws EntityNotFoundException {
        return getCache().getXtciParameters().getDeliveryTypes();
    }

    @Override
    public List<TransferModel> getTransferModels() throws EntityNotFoundException {
        return getCache().getXtciParameters().getTransferModels();
    }

    @Override
    public List<DiscountType> getDiscountTypes() throws EntityNotFoundException {
        return getCache().getXtciParameters().getDiscountTypes();
    }

    /**
     * Wraps SQL errors, and the RuntimeException for a category id unknown to ArticleCategory,
     * into EntityNotFoundException.
     */
    @Override
    public List<ArticleCategory> getArticleCategories(int articleId) throws EntityNotFoundException {
        try {
            return getCache().getArticleCategories(articleId);
        } catch (Exception e) {
            throw new EntityNotFoundException("no entity for " + articleId, e);
        }
    }

    /**
     * Maps a production-definition type id to its article id, memoized per type. For an unknown
     * type, reading the empty result fails, and that failure is reported as
     * EntityNotFoundException.
     */
    @Override
    public int getArticleByType(String typeId) throws EntityNotFoundException {
        try {
            return getCache().getArticleIdByType(typeId);
        } catch (Exception e) {
            throw new EntityNotFoundException("no entity for " + typeId, e);
        }
    }

    public OrderingDetailsResponse getOrderingDetailsResponse() throws EntityNotFoundException {
        return getCache().getOrderingDetails();
    }

    /**
     * Reports the server timestamp of the stored ordering details, not the lastUpdated column of
     * xtci_blobs_responses.
     */
    @Override
    public Date getLastUpdated() throws EntityNotFoundException {
        OrderingDetailsResponse res = getCache().getOrderingDetails();
        return new Date(res.getServerTimestamp().getTime());
    }

    @Override
    public List<DeliveryType> getDeliveryTypes(int artikelId) throws EntityNotFoundException {
        return getDeliveryTypes(artikelId, getInputSource().getId());
    }

    /**
     * Collects the delivery types of the article's base prices for one input source. The TreeSet
     * removes repeats and sorts them in DeliveryType's natural order.
     */
    @Override
    public List<DeliveryType> getDeliveryTypes(int artikelId, int inputSourceId) throws EntityNotFoundException {
        Set<DeliveryType> res = new TreeSet<>();
        List<Price> prices = getCache().getArticle(artikelId).getBasePrices().getPrices();
        for (Price price : prices) {
            if (price.getInputSource() == inputSourceId) {
                DeliveryType deliveryType = DeliveryType.fromId(price.getDeliveryType());
                res.add(deliveryType);
            }
        }
        return new ArrayList<>(res);
    }

    /**
     * Union of the delivery types of all articles that belong to every given category, in
     * first-seen order. The null check matters because the cache returns null when no category is
     * given.
     */
    @Override
    public List<DeliveryType> getDeliveryTypes(ArticleCategory... category) throws EntityNotFoundException {
        List<DeliveryType> res = new ArrayList<>();
        List<Integer> arts = getArticles(category);
        if (arts != null) {
            for (Integer art : arts) {
                List<DeliveryType> del = getDeliveryTypes(art);
                if (del != null) {
                    for (DeliveryType d : del) {
                        if (!res.contains(d)) {
                            res.add(d);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Lists only the article ids already loaded into the cache map by earlier lookups, not every
     * stored article. A freshly rebuilt cache therefore gives an empty list.
     */
    @Override
    public List<Integer> getArticles() {
        return new ArrayList<>(getCache().articles.keySet());
    }

    /**
     * Like getArticles(), this lists only the add-ons already loaded into the cache.
     */
    @Override
    public List<Integer> getAddOns() throws EntityNotFoundException {
        return new ArrayList<>(getCache().addons.keySet());
    }

    /**
     * All enum values, regardless of which categories have stored articles.
     */
    @Override
    public List<ArticleCategory> getArticleCategories() {
        return Arrays.asList(ArticleCategory.values());
    }

    /**
     * Articles that belong to all given categories. onlyMissing is true, so categories already
     * mapped in the cache are not queried again.
     */
    @Override
    public List<Integer> getArticles(ArticleCategory... category) {
        return getArticles(false, true, category);
    }

    /**
     * Same intersection, but onlyMissing is false, so every given category is queried again on
     * each call.
     */
    @Override
    public List<Integer> getArticlesByCategories(ArticleCategory... category) {
        return getArticles(false, false, category);
    }

    /**
     * Keeps the articles of the given categories that also belong to preferred, and falls back to
     * the full list when none does. A failing category lookup is rethrown unchecked.
     */
    @Override
    public List<Integer> getPreferredArticles(ArticleCategory preferred, ArticleCategory... category) {
        List<Integer> articles = getArticles(category);
        List<Integer> preferredArticles = new ArrayList<>(articles.size());
        for (Integer articleId : articles) {
            try {
                if (getArticleCategories(articleId).contains(preferred)) {
                    preferredArticles.add(articleId);
                }
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        if (!preferredArticles.isEmpty()) {
            return preferredArticles;
        }
        return articles;
    }

    private List<Integer> getArticles(boolean forceReload, boolean onlyMissing, ArticleCategory... category) {
        return getCache().getArticles(forceReload, onlyMissing, category);
    }

    /**
     * Article ids in the category whose paper type equals paper.name(). Only articles with an
     * index row in xtci_blobs_article are found. SQL errors are logged and give a partial or empty
     * list.
     */
    @Override
    public List<Integer> getArticles(ArticleCategory category, ArticlePaper paper) {
        List<Integer> res = new ArrayList<Integer>();
        try {
            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT xtci_blobs_article.id FROM article_categories " +
                        " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id " +
                        "JOIN article_papers ON article_papers.id = article_categories.articleId " +
                        " WHERE article_categories.categoryId=? AND article_papers.type = ?");
                ResultSet rs = null;
                try {
                    stmt.setInt(1, category.getId());
                    stmt.setString(2, paper.name());
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        res.add(rs.getInt("id"));
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return res;
    }

    @Override
    public Article getArticleById(int articleId) throws EntityNotFoundException {
        return getCache().getArticle(articleId);
    }

    @Override
    public AddOn getAddOnById(int addOnId) throws EntityNotFoundException {
        return getCache().getAddOn(addOnId);
    }

    /**
     * Collects the add-on categories for which the article has linked add-ons. When that set is
     * empty, or the check throws EntityNotFoundException, it falls back to the cache's
     * getAddonCategories. That fallback reads addon_categories rows whose id equals the given id.
     * SQL errors in the fallback are rethrown unchecked.
     */
    @Override
    public Set<AddonCategory> getAddonCategories(int articleId) {
        try {
            Set<AddonCategory> res = getAddonCategories(articleId, AddonCategory.values());
            if (res.size() == 0) {
                try {
                    res = new TreeSet<>(getCache().getAddonCategories(articleId));
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
            return res;
        } catch (EntityNotFoundException e) {
            try {
                return new TreeSet<>(getCache().getAddonCategories(articleId));
            } catch (SQLException ex) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs one getAddOnsByArticle query per requested category and keeps the categories with at
     * least one add-on. The TreeSet orders them in AddonCategory's natural order.
     */
    @Override
    public Set<AddonCategory> getAddonCategories(int articleId,
                                                 AddonCategory... addonCategory) throws EntityNotFoundException {
        TreeSet<AddonCategory> result = new TreeSet<>();
        for (AddonCategory nextAddonCategory : addonCategory) {
            List<AddOn> addons = getAddOnsByArticle(articleId, nextAddonCategory);
            if (addons.size() > 0) {
                result.add(nextAddonCategory);
            }
        }
        return result;
    }

    /**
     * Resolves each linked add-on id through the cache. A link row whose add-on blob cannot be
     * read throws EntityNotFoundException, while SQL errors are only logged.
     */
    @Override
    public List<AddOn> getAddOnByArticle(int articleId)
            throws EntityNotFoundException {
        List<AddOn> result = new ArrayList<AddOn>();
        try {
            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT addonId FROM article_addon "
                        + "WHERE articleId=?");
                ResultSet rs = null;
                try {
                    stmt.setInt(1, articleId);
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        result.add(getAddOnById(rs.getInt("addonId")));
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return result;
    }

    /**
     * Loads every transfer listed in xtci_blobs_transfer through the cache, so each one is read
     * and memoized on first call.
     */
    @Override
    public List<Transfer> getTransfers() throws EntityNotFoundException {
        List<Transfer> result = new ArrayList<>();
        try {
            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT id FROM xtci_blobs_transfer");
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    result.add(getCache().getTransfer(rs.getInt("id")));
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return result;
    }


    /**
     * addon_categories is joined on the add-on id, so its id column holds add-on ids and its name
     * column holds the category name, matched against category.getName().
     */
    @Override
    public List<AddOn> getAddOnsByArticle(int articleId,
                                          AddonCategory category) throws EntityNotFoundException {
        List<AddOn> result = new ArrayList<AddOn>();
        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT * FROM addon_categories "
                        + "JOIN article_addon ON article_addon.addonId = addon_categories.id "
                        + "WHERE addon_categories.name = ? and article_addon.articleId = ?";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                ResultSet rs = null;
                try {
                    stmt.setString(1, category.getName());
                    stmt.setInt(2, articleId);
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        result.add(getAddOnById(rs.getInt("id")));
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return result;

    }

    /**
     * For each cover type in the category, keeps the article with the lowest price from
     * getArticleBasePrice. A later article replaces the kept one only when it is strictly cheaper,
     * so ties keep the first row. Example: two articles of the same cover priced 2999 and 2499
     * leave the second. result2 holds the kept prices during the scan. SQL errors are logged and
     * return the covers found so far.
     */
    @Override
    public Map<ArticleCover, Integer> getCovers(ArticleCategory category)
            throws EntityNotFoundException {

        Map<ArticleCover, Integer> result = new HashMap<ArticleCover, Integer>();
        Map<ArticleCover, Money> result2 = new HashMap<ArticleCover, Money>();

        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT article_covers.type, xtci_blobs_article.id FROM article_categories " +
                        " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id " +
                        "JOIN article_covers ON article_covers.id = article_categories.articleId " +
                        " WHERE article_categories.categoryId=? ";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                ResultSet rs = null;
                try {
                    stmt.setInt(1, category.getId());
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        ArticleCover cover = ArticleCover.fromStringId(rs.getString("type"));
                        int articleId = rs.getInt("id");
                        if (result.containsKey(cover)) {

                            Money priceNow = getArticleBasePrice(articleId);
                            Money priceBefore = result2.get(cover);
                            if (priceNow.longValue() < priceBefore.longValue()) {
                                // do update
                                result.put(cover, articleId);
                                result2.put(cover, priceNow);
                            }

                        } else {
                            result.put(cover, articleId);
                            result2.put(cover, getArticleBasePrice(articleId));
                        }
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        result2.clear();
        return result;
    }

    /**
     * Same cheapest-per-cover selection, restricted to one paper type, which is matched by
     * paper.toString().
     */
    @Override
    public Map<ArticleCover, Integer> getCovers(ArticleCategory category, ArticlePaper paper)
            throws EntityNotFoundException {
        Map<ArticleCover, Integer> result = new HashMap<ArticleCover, Integer>();
        Map<ArticleCover, Money> result2 = new HashMap<ArticleCover, Money>();

        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT article_covers.type, xtci_blobs_article.id FROM article_categories " +
                        " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id "
                        + "JOIN article_covers ON article_covers.id = article_categories.articleId "
                        + " JOIN article_papers ON article_papers.id = article_categories.articleId "
                        + " WHERE article_categories.categoryId=? AND article_papers.type=?";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                ResultSet rs = null;
                try {
                    stmt.setInt(1, category.getId());
                    stmt.setString(2, paper.toString());
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        ArticleCover cover = ArticleCover.fromStringId(rs.getString("type"));
                        int articleId = rs.getInt("id");
                        if (result.containsKey(cover)) {

                            Money priceNow = getArticleBasePrice(articleId);
                            Money priceBefore = result2.get(cover);
                            if (priceNow.longValue() < priceBefore.longValue()) {
                                // do update
                                result.put(cover, articleId);
                                result2.put(cover, priceNow);
                            }

                        } else {
                            result.put(cover, articleId);
                            result2.put(cover, getArticleBasePrice(articleId));
                        }
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        result2.clear();
        return result;
    }

    /**
     * Maps each paper type to an article id, among the category's articles that have the given
     * cover (cover name lowercased). When several articles share a paper, the last row wins.
     */
    @Override
    public Map<ArticlePaper, Integer> getPapers(ArticleCategory category, ArticleCover cover)
            throws EntityNotFoundException {
        Map<ArticlePaper, Integer> result = new HashMap<ArticlePaper, Integer>();
        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT article_papers.type, xtci_blobs_article.id FROM article_categories " +
                        " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id " +
                        "JOIN article_covers ON article_covers.id = article_categories.articleId " +
                        " JOIN article_papers ON article_papers.id = article_categories.articleId " +
                        " WHERE article_categories.categoryId=? AND article_covers.type=?";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                ResultSet rs = null;
                try {
                    stmt.setInt(1, category.getId());
                    stmt.setString(2, cover.getName().toLowerCase());
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        ArticlePaper paper = ArticlePaper.fromString(rs.getString("type"));
                        int articleId = rs.getInt("id");
                        result.put(paper, articleId);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return result;
    }


    /**
     * Cover type stored for the article. Returns null when there is no row or SQL fails; if there
     * are several rows, the last one wins.
     */
    @Override
    public ArticleCover getCover(int articleId) {

        ArticleCover cover = null;
        ResultSet rs = null;
        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT article_covers.type FROM article_covers "
                        + " WHERE id=? ";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);

                try {
                    stmt.setInt(1, articleId);
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        cover = ArticleCover.fromStringId(rs.getString("type"));
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return cover;
    }

    /**
     * Paper type stored for the article, resolved like getCover: null when there is no row or an
     * SQL error occurs.
     */
    @Override
    public ArticlePaper getPaper(int articleId) throws EntityNotFoundException {
        ArticlePaper paper = null;
        ResultSet rs = null;
        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT article_papers.type FROM article_papers "
                        + "WHERE id=?";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                try {
                    stmt.setInt(1, articleId);
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        paper = ArticlePaper.fromString(rs.getString("type"));
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return paper;
    }


    /**
     * Groups the category's article ids by paper type, each list in result-set order.
     */
    @Override
    public Map<ArticlePaper, List<Integer>> getPapers(
            ArticleCategory category) throws EntityNotFoundException {
        Map<ArticlePaper, List<Integer>> result = new HashMap<ArticlePaper, List<Integer>>();
        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT article_papers.type, xtci_blobs_article.id FROM article_categories " +
                        " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id " +
                        "JOIN article_papers ON article_papers.id = article_categories.articleId " +
                        " WHERE article_categories.categoryId=?";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                ResultSet rs = null;
                try {
                    stmt.setInt(1, category.getId());
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        ArticlePaper paper = ArticlePaper.fromString(rs.getString("type"));
                        List<Integer> articles = result.get(paper);
                        if (articles == null) {
                            articles = new ArrayList<Integer>();
                            result.put(paper, articles);
                        }
                        int articleId = rs.getInt("id");
                        articles.add(articleId);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return result;
    }

    @Override
    public Map<ArticlePaper, Integer> getCheapestPapers(ArticleCategory category) throws EntityNotFoundException {
        return getCheapestPapers(category, de.brilaro.core.collections.Collections.emptyList());
    }

    /**
     * For each paper of the category, picks the article with the lowest base price. It considers
     * every base price of every article that has all requiredCategories; an empty
     * requiredCategories accepts every article. Example: for one paper, articles with prices
     * {1500, 1400} and {1300} yield the second article. Papers without an accepted article are
     * left out.
     */
    @Override
    public Map<ArticlePaper, Integer> getCheapestPapers(ArticleCategory category, List<ArticleCategory> requiredCategories) throws EntityNotFoundException {
        Map<ArticlePaper, List<Integer>> paperToArticles = getPapers(category);
        Map<ArticlePaper, Integer> bestMatch = new HashMap<>();
        for (Map.Entry<ArticlePaper, List<Integer>> papersToArticles : paperToArticles.entrySet()) {
            int min = Integer.MAX_VALUE;
            Integer bestArtId = null;
            for (Integer articleId : papersToArticles.getValue()) {
                Article art = getArticleById(articleId);
                if (getArticleCategories(art.getId()).containsAll(requiredCategories)) {
                    Prices prices = art.getBasePrices();
                    for (Price price : prices.getPrices()) {
                        int priceValue = price.getPrice();
                        if (priceValue < min) {
                            min = priceValue;
                            bestArtId = art.getId();
                        }
                     }
                }
            }
            if (bestArtId != null) {
                bestMatch.put(papersToArticles.getKey(), bestArtId);
            }
        }
        return bestMatch;
    }

    /**
     * Cheapest base price over the ids, keeping the first on ties. An empty list throws
     * EntityNotFoundException. Each id must resolve, since getArticleBasePrice throws otherwise.
     */
    private Money getCheapestArticleBasePrice(List<Integer> articleIds) throws EntityNotFoundException {
        Money price = null;
        for (Integer id : articleIds) {

            Money p2 = getArticleBasePrice(id);
            if (price == null) {
                price = p2;
            } else if (p2.getValue() < price.getValue()) {
                price = p2;
            }
        }
        if (price == null) {
            throw new EntityNotFoundException("no price found for " + articleIds.size() + " articles.");
        }
        return price;
    }

    /**
     * Cheapest base price among the articles that belong to all given categories.
     */
    @Override
    public Money getCheapestArticleBasePrice(ArticleCategory... category) throws EntityNotFoundException {

        List<Integer> categories = getArticles(category);

        return getCheapestArticleBasePrice(categories);
    }

    @Override
    public Money getCheapestArticleBasePrice(ArticleCategory category, ArticlePaper paper)
            throws EntityNotFoundException {

        List<Integer> categories = getArticles(category, paper);

        return getCheapestArticleBasePrice(categories);
    }


    @Override
    public List<PriceWithQuantity> getArticlePricesWithQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean fallback) throws EntityNotFoundException {
        return getArticlePricesWithQuantity(articleId, quantity, deliveryType, fallback, null);
    }

    /**
     * Returns the unscaled price components (forceQuantity false), with the same delivery-type
     * fallback as getArticlePriceMultipliedByQuantity.
     */
    @Override
    public List<PriceWithQuantity> getArticlePricesWithQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean fallback, InputSource source) throws EntityNotFoundException {
        try {
            return getArticlePricesInternal(articleId, quantity, deliveryType, source, false);
        } catch (EntityNotFoundException e) {
            if (fallback) {
                LoggerFactory.getLogger(getClass()).error("Did not find price", e);

                List<DeliveryType> deliveryTypes = getDeliveryTypes();
                for (DeliveryType fbDeliveryType : deliveryTypes) {
                    try {
                        return getArticlePricesInternal(articleId, quantity, fbDeliveryType, source, false);
                    } catch (EntityNotFoundException ex) {
                        LoggerFactory.getLogger(getClass()).error("Did not find price", ex);
                    }
                }
                throw e;
            }
            throw e;
        }
    }

    @Override
    public List<Country> getCountries() throws EntityNotFoundException {
        return getCache().getOrderingDetails().getContent().getCountries().getCountries();
    }

    /**
     * Looks up the fee whose pay method id equals the method's id as text and returns its first
     * base price. Returns null when the pricelist has no fee section or no fee matches. A matching
     * fee with an empty price list throws IndexOutOfBoundsException.
     */
    @Override
    public Money getPaymentPrice(PaymentMethod method) throws EntityNotFoundException {
        PricelistResponse pricelistResponse = getCache().getPricelist();

        if (pricelistResponse.getContent().getPaymethodFees() == null) {
            return null;
        }
        List<PaymethodFee> fees = pricelistResponse.getContent().getPaymethodFees().getPaymethodFee();
        for (PaymethodFee fee : fees) {
            if (fee.getPayMethodId().equals(String.valueOf(method.getId()))) {
                List<Price> prices = fee.getBasePrices().getPrices();
                int centValue = prices.get(0).getPrice();
                return Money.moneyOf(getCurrency(), centValue);
            }
        }

        return null;
    }

    @Override
    public Money getShipmentFees(DeliveryType deliveryType, int inputSource) throws EntityNotFoundException {
        return getShipmentFees(ShipmentMethod.STANDARD_DELIVERY, deliveryType, inputSource);
    }

    /**
     * Sums every base price that has the given delivery type and input source, across all fee
     * entries of this shipment method. Example: two matching prices of 390 and 100 give 490.
     * Returns null when the pricelist has no fee section, and zero when it has one but nothing
     * matches.
     */
    @Override
    public Money getShipmentFees(ShipmentMethod shipmentMethod, DeliveryType deliveryType, int inputSource) throws EntityNotFoundException {
        PricelistResponse pricelistResponse = getCache().getPricelist();

        if (pricelistResponse.getContent().getShipmentMethodFees() == null) {
            return null;
        }

        if (pricelistResponse.getContent().getShipmentMethodFees().getShipmentMethodFee() == null) {
            return null;
        }

        List<ShipmentMethodFee> fees = pricelistResponse.getContent().getShipmentMethodFees().getShipmentMethodFee();

        Money money = Money.moneyOf(getCurrency(), 0L);
        for (ShipmentMethodFee shipmentMethodFee : fees) {
            if (shipmentMethodFee.getBasePrices() == null
                    || shipmentMethodFee.getShipmentMethodId() == null
                    || !shipmentMethodFee.getShipmentMethodId().equals("" + shipmentMethod.getId())) {
                continue;
            }
            List<Price> prices = shipmentMethodFee.getBasePrices().getPrices();
            for (Price price : prices) {
                if (price.getDeliveryType() == deliveryType.getId() && price.getInputSource() == inputSource) {
                    int centValue = price.getPrice();
                    money = money.add(Money.moneyOf(getCurrency(), centValue));
                }
            }
        }
        return money;
    }

    /**
     * Keeps the ordering-detail shipment methods whose numeric id the ShipmentMethod enum knows. A
     * non-numeric id throws NumberFormatException. Missing sections give an empty list.
     */
    @Override
    public List<de.brilaro.cewe.xtci.model.ShipmentMethod> getShipmentMethods() throws EntityNotFoundException {
        List<de.brilaro.cewe.xtci.model.ShipmentMethod> result = new ArrayList<>();
        if (getCache().getOrderingDetails() != null
                && getCache().getOrderingDetails().getContent() != null
                && getCache().getOrderingDetails().getContent().getShipmentMethods() != null
                && getCache().getOrderingDetails().getContent().getShipmentMethods().getMethods() != null) {
            for (de.brilaro.cewe.xtci.model.ShipmentMethod shipmentMethod : getCache().getOrderingDetails().getContent().getShipmentMethods().getMethods()) {
                if (shipmentMethod.getId() != null) {
                    // Check if known enum type
                    if (ShipmentMethod.fromId(Integer.valueOf(shipmentMethod.getId())) != null) {
                        result.add(shipmentMethod);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the name of the first ordering-detail method whose id maps to shipmentMethod. Throws
     * EntityNotFoundException when none does.
     */
    @Override
    public String getNameForShipmentMethod(ShipmentMethod shipmentMethod) throws EntityNotFoundException {
        if (getCache().getOrderingDetails() != null
                && getCache().getOrderingDetails().getContent() != null
                && getCache().getOrderingDetails().getContent().getShipmentMethods() != null
                && getCache().getOrderingDetails().getContent().getShipmentMethods().getMethods() != null) {
            for (de.brilaro.cewe.xtci.model.ShipmentMethod internalShipmentMethod : getCache().getOrderingDetails().getContent().getShipmentMethods().getMethods()) {
                if (internalShipmentMethod.getId() != null) {
                    // Check if known enum type
                    if ((ShipmentMethod.fromId(Integer.valueOf(internalShipmentMethod.getId())) != null)
                    && ShipmentMethod.fromId(Integer.valueOf(internalShipmentMethod.getId())) == shipmentMethod) {

                            return internalShipmentMethod.getName();
                    }
                }
            }
        }
        throw new EntityNotFoundException("No name for ShipmentMethod: " + shipmentMethod);
    }


    @Override
    public List<ServiceApiResource> getServiceApiResources() throws EntityNotFoundException {
        return getCache().getOrderingDetails().getContent().getServiceApiResources().getServiceApiResources();
    }

    /**
     * Name of the first pay method with the same id. Unlike getCreditCardName, a miss throws
     * EntityNotFoundException.
     */
    @Override
    public String getPaymentName(PaymentMethod paymentMethod)
            throws EntityNotFoundException {
        List<PayMethod> payMethods = getCache().getOrderingDetails().getContent()
                .getPayMethods().getPaymethods();
        for (PayMethod payMethod : payMethods) {
            if (payMethod.getId() == paymentMethod.getId()) {
                return payMethod.getName();
            }
        }

        throw new EntityNotFoundException("No name for PaymentMethod: " + paymentMethod);
    }

    /**
     * Name of the first online transfer method with the same id; a miss throws
     * EntityNotFoundException.
     */
    @Override
    public String getOnlineTransferMethodName(OnlineTransferMethod onlineTransferMethod) throws EntityNotFoundException {
        List<de.brilaro.cewe.xtci.model.OnlineTransferMethod> onlineTransferMethods = getCache().getOrderingDetails().getContent()
                .getOnlineTransferMethods().getOnlineTransferMethods();
        for (de.brilaro.cewe.xtci.model.OnlineTransferMethod candidate : onlineTransferMethods) {
            if (candidate.getId() == onlineTransferMethod.getId()) {
                return candidate.getName();
            }
        }
        throw new EntityNotFoundException("No name for OnlineTransferMethod: " + onlineTransferMethod);
    }


    /**
     * True when the stored ordering details list a group with id 23. insertArticles exempts the
     * same group from its input-source check.
     */
    @Override
    public boolean hasPhotosSofort() {
        boolean result = false;
        try {
            List<Group> groups = getCache().getOrderingDetails().getContent().getGroups().getGroups();
            for (Group group : groups) {
                if (group.getId() == 23) {
                    result = true;
                    break;
                }
            }
        } catch (EntityNotFoundException e) {
            // no ordering details: treated as not available
        }
        return result;

    }

    /**
     * True when any service API resource has type "myphotos". Any error, including a missing
     * section, is logged and counts as false.
     */
    @Override
    public boolean isSupportedCMP() {

        try {
            List<ServiceApiResource> list = getCache().getOrderingDetails().getContent().getServiceApiResources().getServiceApiResources();
            for (ServiceApiResource resource : list) {
                if (resource.getServiceType().equals("myphotos")) {
                    return true;
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getLogger(getClass()).error("cant find: ", t);
        }
        return false;
    }

    /**
     * Returns the fixed add-on id 8616 when that add-on can be loaded from the cache, and null
     * otherwise.
     */
    @Override
    public Integer getInternationalPostcardPostage() {
        try {
            AddOn addOn = getAddOnById(8616);
            if(addOn == null){
                return null;
            }else{
                return addOn.getId();
            }
        } catch (EntityNotFoundException e) {
            return null;
        }
    }


    @Override
    public boolean hasCategory(ArticleCategory articleCategory) {
        return hasArticleCategory(articleCategory);
    }

    /**
     * True when at least one stored article has this category. A category already mapped in the
     * cache is answered from the cache.
     */
    public boolean hasArticleCategory(ArticleCategory category) {
        return !getArticles(true, true, category).isEmpty();
    }

    /**
     * Check if any articles with specific category material exists.
     *
     * @param category the categories an article must belong to
     * @return true if at least one article of material is available(ignoring type)
     */
    @Override
    public boolean hasArticleWithCategories(ArticleCategory... category) {
        // Queries every given category again (onlyMissing false). True when some article belongs
        // to all of them.
        return !getArticles(true, false, category).isEmpty();
    }


    @Override
    public String getCreditCardName(CreditCard creditCard)
            throws EntityNotFoundException {
        List<de.brilaro.cewe.xtci.model.CreditCard> creditCards = getCache().getOrderingDetails().getContent()
                .getCreditCards().getCreditCards();
        for (de.brilaro.cewe.xtci.model.CreditCard candidate : creditCards) {
            if (candidate.getId() == creditCard.getId()) {
                return candidate.getName();
            }
        }
        return null;
    }

    /**
     * Counts templates without dropping any ArticleCategory filters (allTemplates false).
     */
    @Override
    public int getTemplateCountByFilter(List<Filter> filter) throws EntityNotFoundException {
        RefInt cnt = new RefInt();
        getTemplates(filter, cnt, false, null);
        return cnt.get();
    }

    /**
     * Counts with allTemplates true, so ArticleCategory filters outside mTemplateArticleCategories
     * are dropped first. The count lands in cnt. On the layout-meta path, getTemplateIds then
     * returns no ids, so no templates are loaded just to count.
     */
    @Override
    public int getTemplateCount(List<Filter> filter) throws EntityNotFoundException {
        RefInt cnt = new RefInt();
        getTemplates(filter, cnt, true, null);
        return cnt.get();
    }

    /**
     * Builds the SQL pieces for the filters. Each filter gets its own join alias filterN on
     * layouts_filter, numbered by cnt from 1. The WHERE part starts with "( 0=0" so every
     * condition can be appended with AND, and each OR group starts with "( 0=1" so every value can
     * be appended with OR. fields and values are parallel parameter lists: each entry binds a
     * field and then a value, but a null field skips the field parameter. Example: one OR filter
     * with values a and b gives ( 0=0 AND ( 0=1 OR (filter1.field=? AND filter1.value=?) OR (...))
     * ).
     */
    void buildSqlStrings(RefInt cnt, StringBuilder joins, StringBuilder where, List<Filter> filters, List<Integer> fields, List<String> values) {
        where.append("( 0=0");
        for (Filter f : filters) {
            cnt.incrementAndGet();

            // we need to generate a join, the key is next
            where.append(" AND");

            joins.append(String.format(" JOIN layouts_filter AS filter%d ON layouts.id=filter%d.idLayout", cnt.get(), cnt.get()));

            if (f instanceof FilterOR) {
                where.append(String.format(" ( 0=1"));
                FilterOR fs = (FilterOR) f;
                for (String v : fs.getValues()) {
                    where.append(String.format(" OR (filter%d.field=? AND filter%d.value=?)", cnt.get(), cnt.get()));
                    fields.add(f.getType().getId());
                    values.add(v);
                }
                where.append(")");
            } else if (f instanceof FilterBetween) {
                where.append(String.format(" ( filter%d.field=? AND (filter%d.value BETWEEN ? AND ?) ) ", cnt.get(), cnt.get()));
                fields.add(f.getType().getId());
                fields.add(null);
                // null marks the second BETWEEN bound, which has no field parameter
                FilterBetween fb = (FilterBetween) f;
                values.add(fb.getMin() + "");
                values.add(fb.getMax() + "");


            } else {
                where.append(String.format(" ( filter%d.field=? AND filter%d.value=? ) ", cnt.get(), cnt.get()));
                fields.add(f.getType().getId());
                values.add(f.getValue());
            }

        }
        where.append(")");
    }

    /**
     * Binds the parameters in the order in which buildSqlStrings appended the placeholders.
     * Example for a between filter with fields [f, null] and values [min, max]: i=0 binds f to 1
     * and min to 2, and i=1 skips the field and binds max to 3. That matches "field=? AND value
     * BETWEEN ? AND ?". Results are ordered by layouts.imageAreas.
     */
    public PreparedStatement makeStatement(Connection conn, List<Filter> filter) throws SQLException {
        RefInt cnt = new RefInt(0);
        List<Integer> fields = new ArrayList<>();
        List<String> values = new ArrayList<>();
        StringBuilder joins = new StringBuilder();
        StringBuilder where = new StringBuilder();

        buildSqlStrings(cnt, joins, where, filter, fields, values);

        final String sql = "SELECT layouts.id FROM layouts " + joins.toString() + " WHERE " + where.toString() + " ORDER BY layouts.imageAreas";
        final PreparedStatement stmt = conn.prepareStatement(
                sql);

        int nofParams = 1;
        for (int i = 0; i < fields.size(); ++i) {
            if (fields.get(i) != null) {
                stmt.setInt(nofParams++, fields.get(i));
            }// else: this is within the FilterBetween case
            stmt.setString(nofParams++, values.get(i));
        }
        return stmt;
    }

    /**
     * Returns the ids of layouts matching all filters, or only fills cnt when cnt is not null.
     * With allTemplates, an ArticleCategory filter whose category is outside
     * mTemplateArticleCategories is dropped, which removes that restriction; a non-numeric value
     * throws NumberFormatException. On the meta path, the default layouts are loaded when
     * filterRef is null, and any error becomes EntityNotFoundException. On the SQL path, errors
     * are logged and give a partial or empty list.
     */
    protected List<String> getTemplateIds(List<Filter> filters, RefInt cnt, boolean allTemplates, LayoutFilterRef filterRef) throws EntityNotFoundException {
        List<Filter> newFilters = new ArrayList<>(filters.size());
        for (Filter filter : filters) {
            if (allTemplates && filter.getType().equals(FilterEnum.ArticleCategory)) {
                if (mTemplateArticleCategories.contains(ArticleCategory.fromId(Integer.parseInt(filter.getValue())))) {
                    newFilters.add(filter);
                }
            } else {
                // the default case is NOT to deny any layout filters (which are not on ArticleCategory)
                newFilters.add(filter);
            }
        }

        if (mUseLayoutMetas) {
            if (filterRef == null) {
                filterRef = loadLayoutFilters();
            }

            try {
                LayoutRefs.ILayouts i = getLayouts(filterRef);

                LayoutMeta[] found = LayoutMeta.filterByPredicate(i.getMetas(), LayoutMeta.compileFilters(newFilters));

                if (cnt != null) {
                    cnt.set(found.length);
                    // In counting mode no ids are returned; callers read the count from cnt.
                    return new ArrayList<>();
                }
                List<String> res = new ArrayList<>(found.length);
                for (LayoutMeta layoutMeta : found) {
                    res.add(layoutMeta.getLayoutId());
                }
                return res;
            } catch (Throwable t) {
                throw new EntityNotFoundException(t);
            }
        } else {


            List<String> res = new ArrayList<>();
            ResultSet rs = null;
            try {
                Connection conn = pool.getConnection();
                try {

                    {

                        final PreparedStatement stmt = makeStatement(conn, newFilters);

                        rs = stmt.executeQuery();
                        while (rs.next()) {
                            if (cnt != null) {
                                cnt.incrementAndGet();
                            } else {
                                res.add(rs.getString("id"));
                            }
                        }
                    }
                } finally {
                    conn.close();
                }
            } catch (SQLException e) {
                LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
                    }
                }
            }
            return res;
        }
    }

    /**
     * The feature switch selects the WizDB query; otherwise getTemplates_h2 uses layout metas or
     * SQL, depending on mUseLayoutMetas. Only getTemplates_h2 uses filterRef.
     */
    protected List<Template> getTemplates(List<Filter> filter, RefInt cnt, boolean allTemplates, LayoutFilterRef filterRef) throws EntityNotFoundException {
        if (FeaturesResources.USE_WIZ_DB_LAYOUT_FILTER.isActive()) {

            return getTemplates_wiz(filter, cnt, allTemplates);
        } else {
            return getTemplates_h2(filter, cnt, allTemplates, filterRef);
        }
    }

    /**
     * Drops filters the same way as getTemplateIds, then replaces the contents of the caller's
     * list with the remaining filters, so filter must be modifiable. The WizDB query runs in a
     * "cw" transaction, and each primary key is loaded with getTemplateById. Any exception inside
     * becomes an error Result, which is passed to assertOk. When cnt is given, it receives the
     * number of templates loaded.
     */
    private List<Template> getTemplates_wiz(List<Filter> filter, RefInt cnt, boolean allTemplates) throws EntityNotFoundException {
        List<Filter> newFilters = new ArrayList<>(filter.size());
        for (Filter filter1 : filter) {
            if (allTemplates && filter1.getType().equals(FilterEnum.ArticleCategory)) {
                if (mTemplateArticleCategories.contains(ArticleCategory.fromId(Integer.parseInt(filter1.getValue())))) {
                    newFilters.add(filter1);
                }
            } else {
                // the default case is NOT to deny any layout filters (which are not on ArticleCategory)
                newFilters.add(filter1);
            }
        }

        filter.clear();
        filter.addAll(newFilters);
        List<Template> res = new ArrayList<>();

        ((WIZDataSource) vfsArticles.get("cw").get()).execute(DataSource.IsolationLevel.Default, dataSourceTransaction ->{
            try{
                WizDBTransaction transaction = dataSourceTransaction.getAbstraction(DSWizDB.class).get().getTransaction();
                WizDBTransaction.Statement wizStatement = makeWizStatement(transaction,filter);

                // Each getTemplateById call loads the default layout set again through
                // loadLayoutFilters.
                for(Object id : transaction.query(wizStatement, e -> e.getPrimaryKey())){
                    res.add(getTemplateById((String) id));

                }
            }catch(Exception e){
                return Result.err(DSErr.auto(e));
            }
            return Result.none();
        }).assertOk();

        if (cnt != null) {
            cnt.set(res.size());
        }
        return res;
    }

    /**
     * Each filter is added with and(), so a row must meet all of them; an OR filter matches any of
     * its values. With no filters, the query returns every row.
     */
    private WizDBTransaction.Statement makeWizStatement(WizDBTransaction tx, List<Filter> filters){

        WizDBTransaction.Table tbl = tx.select().from("layouts");
        WizDBTransaction.Statement wizStmt = null;

        for(Filter filter : filters){
            // The statement starts from all rows at the first filter; with no filters it is
            // created after the loop instead.
            if(wizStmt == null){
                wizStmt = tbl.all();
            }

            if (filter instanceof FilterOR) {
                WizDBTransaction.Condition anyValue = wizStmt.and(filter.getType().getName());
                for (String value : ((FilterOR) filter).getValues()) {
                    wizStmt = anyValue.is(value);
                }

                continue;
            } else if (filter instanceof FilterBetween) {


                FilterBetween fb = (FilterBetween) filter;
                wizStmt = wizStmt.and(filter.getType().getName()).isInRange(fb.getMin(), fb.getMax());
            } else {
                wizStmt = wizStmt.and(filter.getType().getName()).is(filter.getValue());
            }

        }
        if (wizStmt == null) {
            wizStmt = tbl.all();
        }

        return wizStmt;
    }

    /**
     * On the meta path, the ids come from getTemplateIds with the filters already dropped here;
     * its second pass keeps them all. Each template is then resolved with the same filterRef. In
     * counting mode getTemplateIds returns no ids, so nothing is resolved. On the SQL path each
     * row is resolved with getTemplateById(id), which loads the default layouts again for every
     * template. SQL errors are logged and the templates collected so far are returned.
     */
    private List<Template> getTemplates_h2(List<Filter> filter, RefInt cnt, boolean allTemplates, LayoutFilterRef filterRef) throws EntityNotFoundException {
        List<Filter> newFilters = new ArrayList<>(filter.size());
        for (Filter filter1 : filter) {
            if (allTemplates && filter1.getType().equals(FilterEnum.ArticleCategory)) {
                if (mTemplateArticleCategories.contains(ArticleCategory.fromId(Integer.parseInt(filter1.getValue())))) {
                    newFilters.add(filter1);
                }
            } else {
                // the default case is NOT to deny any layout filters (which are not on ArticleCategory)
                newFilters.add(filter1);
            }
        }

        if (mUseLayoutMetas) {
            if (filterRef == null) {
                filterRef = loadLayoutFilters();
            }

            List<String> ids = getTemplateIds(newFilters, cnt, allTemplates, filterRef);
            ArrayList<Template> result = new ArrayList<>(ids.size());
            for (String s : ids) {
                result.add(getTemplateById(s, filterRef));
            }
            return result;
        } else {

            List<Template> res = new ArrayList<>();
            ResultSet rs = null;
            try {
                Connection conn = pool.getConnection();
                try {

                    {

                        final PreparedStatement stmt = makeStatement(conn, newFilters);

                        rs = stmt.executeQuery();
                        while (rs.next()) {
                            if (cnt != null) {
                                cnt.incrementAndGet();
                            } else {
                                res.add(getTemplateById(rs.getString("id")));
                            }
                        }
                    }
                } finally {
                    conn.close();
                }
            } catch (SQLException e) {
                LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
                    }
                }
            }
            return res;
        }
    }


    @Override
    public List<Template> getTemplates(List<Filter> filter) throws EntityNotFoundException {
        return getTemplates(filter, null, true, null);
    }

    @Override
    public List<String> getTemplateIds(List<Filter> filter) throws EntityNotFoundException {
        return getTemplateIds(filter, null, true, null);
    }

    @Override
    public List<String> getTemplateIdsByFilter(List<Filter> filter, LayoutFilterRef filterRef) throws EntityNotFoundException {
        return getTemplateIds(filter, null, false, filterRef);
    }

    @Override
    public List<String> getTemplateIdsByFilter(List<Filter> filter) throws EntityNotFoundException {
        return getTemplateIds(filter, null, false, null);
    }

    @Override
    public List<Template> getTemplates(List<Filter> filter, LayoutFilterRef filterRef) throws EntityNotFoundException {
        return getTemplates(filter, null, true, filterRef);
    }

    @Override
    public List<Template> getTemplatesByFilter(List<Filter> filter, LayoutFilterRef filterRef) throws EntityNotFoundException {
        return getTemplates(filter, null, false, filterRef);
    }

    @Override
    public List<Template> getTemplatesByFilter(List<Filter> filter) throws EntityNotFoundException {
        return getTemplatesByFilter(filter, null);
    }

    /**
     * Loads the default layout set on every call and resolves the id in it.
     */
    @Override
    public Template getTemplateById(String id) throws EntityNotFoundException {
        LayoutFilterRef filterRef = loadLayoutFilters();
        return getTemplateById(id, filterRef);
    }

    /**
     * A null filterRef falls back to the default layout set. Any lookup failure becomes
     * EntityNotFoundException.
     */
    @Override
    public Template getTemplateById(String id, LayoutFilterRef filterRef) throws EntityNotFoundException {
        if (filterRef == null) {
            return getTemplateById(id);
        }
        LayoutRefs.ILayouts l = getLayouts(filterRef);

        try {
            return l.getTemplate(id);
        } catch (Exception e) {
            throw new EntityNotFoundException(e);
        }
    }

    /**
     * matches() requires the whole string to be one of the six words: "fancy" passes, while
     * "fancy2" and "Fancy" do not.
     */
    static Pattern sKnownSubCategory = Pattern.compile("(lax|fancy|tilted|lap|full|large)");

    private boolean isKnownSubCategory(String subCategory) {
        return sKnownSubCategory.matcher(subCategory).matches();
    }

    @Override
    public List<String> getSubCategories(List<Filter> filter) throws EntityNotFoundException {
        return getSubCategories(filter, null);
    }

    /**
     * Collects the distinct known subcategory values over all templates that match the filters
     * with allTemplates true. The HashSet gives no defined order.
     */
    @Override
    public List<String> getSubCategories(List<Filter> filter, LayoutFilterRef filterRef) throws EntityNotFoundException {
        Set<String> selection = new HashSet<>();

        List<Template> templates = getTemplates(filter, null, true, filterRef);
        for (Template t : templates) {
            List<InnerElementString> list = t.getFilter().getSubCategories();
            for (InnerElementString string : list) {
                if (isKnownSubCategory(string.getValue())) {
                    selection.add(string.getValue());
                }
            }
        }

        return new ArrayList<>(selection);
    }

    /**
     * Collects the distinct first ImageAreas values of the matching layout metas in ascending
     * order. binarySearch returns -(insertion point) - 1 for a missing value, so -index - 1 is
     * where that value belongs. Example: for values 4, 2, 4 the list becomes [4]; then index -1
     * inserts 2 at 0, giving [2, 4]; the second 4 is found and skipped. Filters are applied as
     * given, without dropping any ArticleCategory filter.
     */
    @Override
    public List<Integer> getLayoutPhotosPerPageCombinations(List<Filter> filters, LayoutFilterRef filterRef) throws EntityNotFoundException {
        if (filterRef == null) {
            filterRef = loadLayoutFilters();
        }

        LayoutRefs.ILayouts layouts = getLayouts(filterRef);

        ArrayList<Integer> results = new ArrayList<>(64);

        try {
            LayoutMeta[] all = LayoutMeta.filterByPredicate(layouts.getMetas(), LayoutMeta.compileFilters(filters));
            for (LayoutMeta meta : all) {
                String[] imageAreas = meta.getMetas(FilterEnum.ImageAreas);
                if (imageAreas != null && imageAreas.length > 0) {
                    int val = LayoutMeta.parseInteger(imageAreas[0]);

                    int index = Collections.binarySearch(results, val);
                    if (index < 0) {
                        results.add(-index - 1, val);
                    }
                }
            }
        } catch (InterruptedException e) {
            throw new EntityNotFoundException(e);
        }
        return results;
    }

    @Override
    public List<Integer> getLayoutPhotosPerPageCombinations(List<Filter> filters) throws EntityNotFoundException {
        return getLayoutPhotosPerPageCombinations(filters, null);
    }

    /**
     * Returns the first article that matches the category, the cover name and the paper name. With
     * no matching row, reading the empty result fails. That SQLException is logged and null is
     * returned, as for any SQL error.
     */
    @Override
    public Article getArticle(ArticleCategory socket, ArticleCover cover, ArticlePaper paper) throws EntityNotFoundException {
        Article art = null;
        ResultSet rs = null;
        try {
            Connection conn = pool.getConnection();
            try {
                String sqlStatement = "SELECT xtci_blobs_article.id FROM article_categories " +
                        " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id " +
                        "JOIN article_covers ON article_covers.id = article_categories.articleId " +
                        " JOIN article_papers ON article_papers.id = article_categories.articleId " +
                        " WHERE article_categories.categoryId=? AND article_covers.type=? AND article_papers.type = ?";
                PreparedStatement stmt = conn.prepareStatement(sqlStatement);
                try {
                    stmt.setInt(1, socket.getId());
                    stmt.setString(2, cover.getName());
                    stmt.setString(3, paper.name());
                    rs = stmt.executeQuery();
                    rs.next();
                    art = getArticleById(rs.getInt("id"));
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            LoggerFactory.getLogger(this.getClass()).error("failed executing SQL", e);
        }
        return art;
    }

    /**
     * Maps the article's page step to its additional-pages add-on category. A step of zero or less
     * is logged and throws EntityNotFoundException.
     */
    @Override
    public AddonCategory getAdditionalPagesAddonCategory(int articleId) throws EntityNotFoundException {
        int pageStep = getArticleById(articleId).getPageStep();

        if (pageStep <= 0) {
            Log.e(getClass(), "pageStep not set for article " + articleId);
            throw new EntityNotFoundException("pageStep not set for article " + articleId);
        }

        return AddonCategory.getAddonPagesForPageStep(pageStep);
    }

    /**
     * Refs that do not implement LayoutRefs.ILayouts are rejected with IllegalArgumentException,
     * since every layout lookup here needs that interface.
     */
    LayoutRefs.ILayouts getLayouts(LayoutFilterRef filterRef) {
        if (!(filterRef instanceof LayoutRefs.ILayouts)) {
            throw new IllegalArgumentException("given LayoutFilterRef not created by this implementation");
        }
        return (LayoutRefs.ILayouts) filterRef;
    }

    /**
     * Loads the named layout sets under the loader's lock and returns null when nothing loads. A
     * null names array, as passed by the no-arg overload, becomes a single null key.
     */
    @Override
    public LayoutFilterRef loadLayoutFilters(String... names) {
        synchronized (mLoadedLayouts) {
            String[] keys = names == null ? new String[]{null} : names;
            LayoutRefs.ILayouts layouts = mLoadedLayouts.loadLayouts(keys);
            if (layouts == null) {
                return null;
            }
            // hand out a referenced delegate and drop the loader's own reference
            LayoutRefs.LayoutsDelegate delegate = new LayoutRefs.LayoutsDelegate(layouts);
            delegate.addRef();
            layouts.release();
            return delegate;
        }
    }

    @Override
    public LayoutFilterRef loadLayoutFilters() {
        return loadLayoutFilters((String[]) null);
    }

    /**
     * Passes the layouts to the shared loader under name. This needs mLoadedLayouts, so the
     * constructor must have received a blob pool.
     */
    @Override
    public void setLayouts(String name, LayoutRefs.ILayouts layouts) {
        mLoadedLayouts.setLayouts(name, layouts);
    }


    // internals for cache access

    private static class EntityCache {
        /**
         * Memoized per-id views over the stored data. Every public accessor is synchronized on the
         * cache instance. A lookup failure is not stored, so the next call reads again. An update
         * replaces the whole instance instead of clearing maps, so entries are never invalidated
         * one by one.
         */
        private Map<Integer, Article> articles;
        private Map<String, Template> templates;
        /**
         * Maps production_definitions type ids to article ids for getArticleIdByType.
         */
        private Map<String, Integer> otxtType2ArticleId;
        private Map<Integer, AddOn> addons;
        private Map<Integer, List<ArticleCategory>> art2categories;
        private Map<Integer, List<AddonCategory>> art2addonCategories;
        /**
         * Article ids per category, filled by getArticles. The lists are stored as read, and the
         * intersection is always built in a copy.
         */
        private Map<ArticleCategory, List<Integer>> category2articles;
        private Map<Integer, Transfer> transfers;

        /**
         * orderDetails, parameters and pricelist are each loaded on first access and kept for as
         * long as this cache instance lives.
         */
        private OrderingDetailsResponse orderDetails;

        private XtciParameters parameters;
        private PricelistResponse pricelist;
        private String keyaccountName;
        private DataSourcePool vfsArticles;

        private ConnectionPool pool;

        public EntityCache(ConnectionPool pool, DataSourcePool vfsArticles) {
            this.pool = pool;
            articles = new HashMap<>();
            addons = new HashMap<>();
            transfers = new HashMap<>();
            otxtType2ArticleId = new HashMap<>();
            art2addonCategories = new HashMap<>();
            art2categories = new HashMap<>();
            category2articles = new HashMap<>();
            templates = new HashMap<>();
            this.vfsArticles = vfsArticles;
        }

        /**
         * Once a name is memoized, it is returned whatever ka is passed later. Otherwise the
         * method reads keyaccount_data for ka. A missing row fails on reading and is reported as
         * EntityNotFoundException, and a null name is not memoized.
         */
        public synchronized String getKeyaccountName(int ka) throws EntityNotFoundException {
            if (keyaccountName != null) {
                return keyaccountName;
            }

            try {
                Connection conn = pool.getConnection();
                try {
                    ResultSet rs = conn.createStatement().executeQuery("select name from keyaccount_data where keyaccount=" + ka);

                    try {
                        rs.next();
                        keyaccountName = rs.getString(1);
                        return keyaccountName;
                    } finally {
                        rs.close();
                    }
                } finally {
                    conn.close();
                }
            } catch (Exception e) {
                throw new EntityNotFoundException("keyaccount:" + ka, e);
            }
        }


        /**
         * Returns the value of the first properties row with this key, read anew on every call. No
         * row throws EntityNotFoundException "no such property".
         */
        public synchronized String getPropertyValue(String key) throws EntityNotFoundException {

            try {
                Connection conn = pool.getConnection();
                try {

                    PreparedStatement stmt = conn.prepareStatement("SELECT value FROM properties WHERE key=?");
                    stmt.setString(1, key);
                    ResultSet rs = stmt.executeQuery();


                    try {
                        List<String> result = new ArrayList<String>(2);
                        while (rs.next()) {
                            return rs.getString(1);
                        }
                    } finally {
                        rs.close();
                    }

                } finally {
                    conn.close();
                }
            } catch (Exception e) {
                throw new EntityNotFoundException(e);
            }

            throw new EntityNotFoundException("no such property " + key);
        }

        /**
         * Reads and memoizes one article. SQL or blob errors from readArticle become
         * EntityNotFoundException.
         */
        public synchronized Article getArticle(int articleId) throws EntityNotFoundException {
            Article result = articles.get(articleId);
            if (result == null) {
                try {
                    result = readArticle(articleId);
                    articles.put(articleId, result);
                } catch (Exception e) {
                    throw new EntityNotFoundException("entity with id not found: " + articleId, e);
                }
            }
            return result;
        }

        /**
         * Fills category2articles for the requested categories: all of them, or with onlyMissing
         * only those not mapped yet. It runs one query per category, joined with
         * xtci_blobs_article so only indexed articles appear. The result is the intersection in
         * the first category's order: A = [1, 2, 3] and B = [2, 3, 4] give [2, 3]. With no
         * categories the result is null. SQL errors are rethrown unchecked.
         */
        public synchronized List<Integer> getArticles(boolean forceReload, boolean onlyMissing, ArticleCategory... category) {
            List<ArticleCategory> toLoad;
            if (onlyMissing) {
                // which category is not already mapped?
                toLoad = de.brilaro.core.collections.Collections.filter(Arrays.asList(category), c -> !category2articles.containsKey(c));
            } else {
                toLoad = Arrays.asList(category);
            }
            if (!toLoad.isEmpty()) {
                Connection conn = null;
                try {
                    conn = pool.getConnection();
                    PreparedStatement stmt = conn.prepareStatement("SELECT article_categories.articleId FROM article_categories "
                            + " JOIN xtci_blobs_article ON article_categories.articleId = xtci_blobs_article.id WHERE article_categories.categoryId=?");

                    for (ArticleCategory c : toLoad) {

                        stmt.setInt(1, c.getId());
                        ResultSet rs = stmt.executeQuery();
                        List<Integer> articleIds = new ArrayList<Integer>();
                        try {
                            while (rs.next()) {
                                articleIds.add(rs.getInt("articleId"));
                            }
                        } finally {
                            rs.close();
                        }
                        category2articles.put(c, articleIds);
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException sE) {
                            LoggerFactory.getLogger(getClass()).error("Could not close connection!", sE);
                        }
                    }
                }
            }


            List<Integer> result = null;
            for (ArticleCategory c : category) {
                if (result == null) {
                    result = new ArrayList<Integer>(category2articles.get(c));
                } else {
                    result.retainAll(category2articles.get(c));
                }
            }
            return result;
        }

        /**
         * Memoized like getArticle, but reading from xtci_blobs_transfer.
         */
        public synchronized Transfer getTransfer(int transferId) throws EntityNotFoundException {
            Transfer result = transfers.get(transferId);
            if (result == null) {
                try {
                    result = readTransfer(transferId);
                    transfers.put(transferId, result);
                } catch (Exception e) {
                    throw new EntityNotFoundException("entity with id not found: " + transferId, e);
                }
            }
            return result;
        }

        /**
         * Reads an article's categories and memoizes them as an unmodifiable list. An article
         * without rows gets an empty list, and a category id unknown to ArticleCategory throws
         * RuntimeException.
         */
        public synchronized List<ArticleCategory> getArticleCategories(int articleId) throws SQLException {

            List<ArticleCategory> result = art2categories.get(articleId);
            if (result != null) {
                return result;
            }

            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT categoryId FROM article_categories "
                        + "WHERE articleId=?");
                stmt.setInt(1, articleId);

                ResultSet rs = stmt.executeQuery();

                try {
                    List<ArticleCategory> list = new ArrayList<ArticleCategory>(2);
                    while (rs.next()) {
                        int categoryId = rs.getInt(1);

                        ArticleCategory category = ArticleCategory.fromId(categoryId);
                        if (category == null) {
                            throw new RuntimeException("db contains category which cannot be resolved by enum " + categoryId);
                        }
                        list.add(category);
                    }

                    result = Collections.unmodifiableList(list);
                    art2categories.put(articleId, result);
                } finally {
                    rs.close();
                }
            } finally {
                conn.close();
            }
            return result;
        }

        /**
         * Reads the category names of the addon_categories rows with this id and memoizes them as
         * an unmodifiable list. A name unknown to AddonCategory throws RuntimeException.
         */
        public synchronized List<AddonCategory> getAddonCategories(int addonId) throws SQLException {

            Connection conn = pool.getConnection();
            try {
                List<AddonCategory> result = art2addonCategories.get(addonId);
                if (result != null) {
                    return result;
                }

                PreparedStatement stmt = conn.prepareStatement("SELECT name FROM addon_categories "
                        + "WHERE id=?");
                stmt.setInt(1, addonId);

                ResultSet rs = stmt.executeQuery();

                try {
                    List<AddonCategory> list = new ArrayList<AddonCategory>(2);
                    while (rs.next()) {
                        String name = rs.getString(1);

                        AddonCategory category = AddonCategory.fromStringId(name);
                        if (category == null) {
                            throw new RuntimeException("db contains category which cannot be resolved by enum " + name);
                        }
                        list.add(category);
                    }

                    result = Collections.unmodifiableList(list);
                    art2addonCategories.put(addonId, result);
                } finally {
                    rs.close();
                }
                return result;
            } finally {
                conn.close();
            }

        }

        /**
         * Returns the memoized article id for typeId, or else reads and memoizes the first
         * production_definitions match.
         */
        public synchronized int getArticleIdByType(String typeId) throws SQLException {
            Connection conn = pool.getConnection();
            try {
                Integer res = otxtType2ArticleId.get(typeId);
                if (res != null) {
                    return res;
                }

                PreparedStatement stmt = conn.prepareStatement("SELECT articleId FROM production_definitions "
                        + "WHERE typeId=?");
                stmt.setString(1, typeId);
                ResultSet rs = stmt.executeQuery();


                try {
                    rs.next();
                    res = rs.getInt(1);
                    otxtType2ArticleId.put(typeId, res);

                } finally {
                    rs.close();
                }
                return res;
            } finally {
                conn.close();
            }
        }

        public synchronized Template getTemplate(String tplId) throws EntityNotFoundException {
            Template result = templates.get(tplId);
            if (result == null) {
                try {
                    result = readTemplate(tplId);
                    templates.put(tplId, result);
                } catch (Exception e) {
                    throw new EntityNotFoundException("entity with id not found: " + tplId, e);
                }
            }
            return result;
        }

        /**
         * Follows the index row to the blob. The stored path string loses its first character and
         * is split on "/" to rebuild the Path; a string like /cw/xtci_blobs_article/12 becomes cw,
         * xtci_blobs_article and 12. That Path is read from the "cw" source and unmarshalled as
         * Article. No row throws SQLException and a read failure throws IOException; getArticle
         * wraps both.
         */
        private Article readArticle(int id) throws SQLException, IOException {
            Connection conn = pool.getConnection();
            try {

                PreparedStatement stmt = conn.prepareStatement("SELECT xmldata FROM xtci_blobs_article WHERE id=?");
                stmt.setInt(1, id);

                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        String string = rs.getString("xmlData");
                        String[] p = string.substring(1).split("/");

                        Path pp = Path.create(p);
                        Result r = DS.read(vfsArticles.getDataSource("cw").get(),pp,in-> Result.ok(ImplUtil.unmarshall(in,Article.class)));
                        if(r.isOk()){
                            return (Article) r.get();
                        }else{
                            throw new IOException(((DSErr)r.getErr()).asException());
                        }

                    } else {
                        throw new SQLException("no result for id " + id + ": " + stmt.toString());
                    }
                } finally {
                    rs.close();
                }
            } finally {
                conn.close();
            }
        }

        /**
         * Same path handling as readArticle, for transfers. rs.next() is not checked, so a missing
         * row fails when the column is read.
         */
        private Transfer readTransfer(int id) throws SQLException, IOException {

            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT xmldata FROM xtci_blobs_transfer WHERE id=?");
                stmt.setInt(1, id);

                ResultSet rs = stmt.executeQuery();
                try {
                    rs.next();
                    String string = rs.getString("xmlData");
                    {
                        String[] p = string.substring(1).split("/");
                        Path pp = Path.create(p);
                        Result r = DS.read(vfsArticles.getDataSource("cw").get(), pp, in -> Result.ok(ImplUtil.unmarshall(in,Transfer.class)));

                        if(r.isOk()){
                            return (Transfer) r.get();
                        }else{
                            throw new IOException(((DSErr)r.getErr()).asException());
                        }

                    }

                } finally {
                    rs.close();
                }
            } finally {
                conn.close();
            }
        }

        /**
         * Templates are read directly from cw/layouts/<id>, without an index row.
         */
        private Template readTemplate(String id) throws SQLException, IOException {

            Result r = DS.read(vfsArticles.getDataSource("cw").get(), Path.create("cw", "layouts", id), in-> Result.ok(ImplUtil.unmarshall(in,Template.class)));
            if(r.isOk()){
                return (Template) r.get();
            }else{
                throw new IOException(((DSErr)r.getErr()).asException());
            }
        }

        private PreparedStatement createReadStyle(Connection conn) throws SQLException {
            PreparedStatement stmt = conn.prepareStatement("SELECT xmldata FROM styles WHERE id=?");
            return stmt;
        }

        public synchronized AddOn getAddOn(int addonId) throws EntityNotFoundException {
            AddOn result = addons.get(addonId);
            if (result == null) {
                try {
                    result = readAddon(addonId);
                    addons.put(addonId, result);
                } catch (Exception e) {
                    throw new EntityNotFoundException("not found " + addonId, e);
                }
            }
            return result;
        }

        /**
         * Reads an add-on blob the same way as readTransfer.
         */
        private AddOn readAddon(int id) throws SQLException, IOException {

            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement("SELECT xmldata FROM xtci_blobs_addon WHERE id=?");
                stmt.setInt(1, id);

                ResultSet rs = stmt.executeQuery();
                try {
                    rs.next();

                    String string = rs.getString("xmlData");
                    String[] p = string.substring(1).split("/");

                    Path pp = Path.create(p);
                    Result r = DS.read(vfsArticles.getDataSource("cw").get(), pp, in -> Result.ok(ImplUtil.unmarshall(in,AddOn.class)));

                    if (r.isOk()) {
                        return (AddOn) r.get();
                    } else {
                        throw new IOException(((DSErr) r.getErr()).asException());
                    }

                } finally {
                    rs.close();
                }
            } finally {
                conn.close();
            }
        }


        /**
         * Reads the ordering details once per cache instance. After a failure the field stays
         * null, and the next call tries again.
         */
        public synchronized OrderingDetailsResponse getOrderingDetails() throws EntityNotFoundException {
            if (orderDetails == null) {
                try {
                    orderDetails = readOrderdetails();
                } catch (Exception e) {

                    throw new EntityNotFoundException(e);
                }
            }

            return orderDetails;
        }

        /**
         * Uses the orderdetails row of xtci_blobs_responses. updateOrderingDetails rewrites that
         * row and drops the cache, so this method then runs again.
         */
        private OrderingDetailsResponse readOrderdetails() throws SQLException, IOException {
            Connection conn = pool.getConnection();
            try {

                PreparedStatement stmt = createBlobQuery(conn);
                stmt.setString(1, ID_ORDERDETAILS);

                ResultSet rs = stmt.executeQuery();
                try {
                    rs.next();

                    String string = rs.getString("xmlData");
                    String[] p = string.substring(1).split("/");

                    Path pp = Path.create(p);
                    Result r = DS.read(vfsArticles.getDataSource("cw").get(), pp, in -> Result.ok(ImplUtil.unmarshall(in,OrderingDetailsResponse.class)));
                    if (r.isOk()) {
                        return (OrderingDetailsResponse) r.get();
                    } else {
                        throw new IOException(((DSErr) r.getErr()).asException());
                    }
                } finally {

                    rs.close();
                }
            } finally {
                conn.close();
            }
        }


        /**
         * Pricelist blob used for payment and shipment fees, read once per cache instance.
         */
        public synchronized PricelistResponse getPricelist() throws EntityNotFoundException {
            if (pricelist == null) {
                try {
                    pricelist = readPricelist();
                } catch (Exception e) {

                    throw new EntityNotFoundException(e);
                }
            }

            return pricelist;
        }

        private PricelistResponse readPricelist() throws SQLException, IOException {
            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = createBlobQuery(conn);
                stmt.setString(1, ID_PRICELIST);

                ResultSet rs = stmt.executeQuery();
                try {
                    rs.next();

                    {
                        String string = rs.getString("xmlData");
                        String[] p = string.substring(1).split("/");

                        Path pp = Path.create(p);
                        Result r = DS.read(vfsArticles.getDataSource("cw").get(), pp, in -> Result.ok(ImplUtil.unmarshall(in,PricelistResponse.class)));
                        if (r.isOk()) {
                            return (PricelistResponse) r.get();
                        } else {
                            throw new IOException(((DSErr) r.getErr()).asException());
                        }
                    }

                } finally {
                    rs.close();
                }
            } finally {
                conn.close();
            }
        }

        /**
         * These parameters back getKeyaccount, getInputSource, the VAT values, the delivery types
         * and the blocked articles. Until insertBlobs has stored the params row, all of those
         * throw EntityNotFoundException.
         */
        public synchronized XtciParameters getXtciParameters() throws EntityNotFoundException {
            if (parameters == null) {
                try {
                    parameters = readXtciParameters();
                } catch (Exception e) {
                    throw new EntityNotFoundException(e);
                }
            }

            return parameters;
        }

        /**
         * Query shared by the three response readers, keyed by ID_PARAMS, ID_ORDERDETAILS or
         * ID_PRICELIST.
         */
        private PreparedStatement createBlobQuery(Connection conn) throws SQLException {
            PreparedStatement stmt = conn.prepareStatement("SELECT xmldata FROM xtci_blobs_responses WHERE name=?");
            return stmt;
        }

        /**
         * A missing params row throws IOException "no result available", which getXtciParameters
         * turns into EntityNotFoundException.
         */
        private XtciParameters readXtciParameters() throws SQLException, IOException {

            Connection conn = pool.getConnection();
            try {
                PreparedStatement stmt = createBlobQuery(conn);
                stmt.setString(1, ID_PARAMS);

                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {

                        String string = rs.getString("xmlData");
                        String[] p = string.substring(1).split("/");

                        Path pp = Path.create(p);
                        Result r = DS.read(vfsArticles.getDataSource("cw").get(), pp, in -> Result.ok(ImplUtil.unmarshall(in,XtciParameters.class)));

                        if (r.isOk()) {
                            return (XtciParameters) r.get();
                        } else {
                            throw new IOException(((DSErr) r.getErr()).asException());
                        }


                    } else {
                        throw new IOException("no result available");
                    }
                } finally {
                    rs.close();
                }
            } finally {
                conn.close();

            }


        }


        private void destroy() throws SQLException {

        }
    }

    /**
     * Serialized as the params blob: the primitive settings are attributes, and each enum list is
     * stored as an element list of ids. The t-prefixed fields hold the enum forms and carry no
     * serializer annotations. The full constructor fills both forms. After deserialization through
     * the no-arg constructor the t-prefixed fields are null, and each getter rebuilds its list
     * once from the stored ids.
     */
    @Root(name = "params")
    public static class XtciParameters {
        @Attribute
        private boolean pricesIncludesVAT;
        @Attribute
        private double VATShare;
        @Attribute
        private int keyaccount;
        @Attribute
        private String serverUrl;
        /**
         * Stored as the InputSource id; getInputSource converts it back.
         */
        @Attribute
        private
        int inputSource;
        /**
         * Deactivated ids as plain strings, rebuilt from deactivatedArticles when null.
         */
        private transient List<String> tdeactivatedArticles;

        @ElementList(entry = "discountType")
        private List<InnerElementString> discountTypes;
        private transient List<DiscountType> tdiscountTypes;


        @ElementList(entry = "transferModel")
        private List<InnerElementInt> transferModels;
        private transient List<TransferModel> ttransferModels;

        @ElementList(entry = "shippingGroup")
        private List<InnerElementInt> shippingGroups;
        private transient List<ShippingGroup> tshippingGroups;

        @ElementList(entry = "deliveryType")
        private List<InnerElementInt> deliveryTypes;
        private transient List<DeliveryType> tdeliveryTypes;

        @ElementList(entry = "deactivatedArticles")
        private List<InnerElementString> deactivatedArticles;

        /**
         * Every list argument and inputSource must be non-null, since each is dereferenced or
         * iterated here. The enum lists are kept as given and also converted to their id elements.
         */
        public XtciParameters(
                boolean pricesIncludesVAT,
                double VATShare,
                int keyaccount,
                String serverUrl,
                List<DiscountType> discountTypes,
                List<TransferModel> transferModels,
                List<ShippingGroup> shippingGroups,
                List<DeliveryType> deliveryTypes,
                InputSource inputSource,
                List<String> deactivatedArticles) {
            this.pricesIncludesVAT = pricesIncludesVAT;
            this.VATShare = VATShare;
            this.keyaccount = keyaccount;
            this.serverUrl = serverUrl;
            this.tdiscountTypes = discountTypes;
            this.ttransferModels = transferModels;
            this.tshippingGroups = shippingGroups;
            this.tdeliveryTypes = deliveryTypes;
            this.inputSource = inputSource.getId();
            this.tdeactivatedArticles = deactivatedArticles;

            this.discountTypes = new ArrayList<>();
            for (DiscountType discountType : discountTypes) {
                this.discountTypes.add(new InnerElementString(discountType.getId()));
            }

            this.transferModels = new ArrayList<>();
            for (TransferModel transferModel : transferModels) {
                this.transferModels.add(new InnerElementInt(transferModel.getId()));
            }

            this.shippingGroups = new ArrayList<>();
            for (ShippingGroup shippingGroup : shippingGroups) {
                this.shippingGroups.add(new InnerElementInt(shippingGroup.getId()));
            }

            this.deliveryTypes = new ArrayList<>();
            for (DeliveryType deliveryType : deliveryTypes) {
                this.deliveryTypes.add(new InnerElementInt(deliveryType.getId()));
            }

            this.deactivatedArticles = new ArrayList<>();
            for (String artId : deactivatedArticles) {
                this.deactivatedArticles.add(new InnerElementString(artId));
            }
        }

        // needed internally for de-serialization
        public XtciParameters() {
        }

        public boolean isPricesIncludesVAT() {
            return pricesIncludesVAT;
        }

        public double getVATShare() {
            return VATShare;
        }

        public InputSource getInputSource() {
            return InputSource.fromId(inputSource);
        }

        /**
         * Converts the stored ids with DiscountType.fromId on first call and keeps the resulting
         * list.
         */
        public List<DiscountType> getDiscountTypes() {
            if (tdiscountTypes == null) {
                tdiscountTypes = new ArrayList<>();
                for (InnerElementString discountType : discountTypes) {
                    tdiscountTypes.add(DiscountType.fromId(discountType.getValue()));
                }
            }
            return tdiscountTypes;
        }

        public List<TransferModel> getTransferModels() {
            if (ttransferModels == null) {
                ttransferModels = new ArrayList<>();
                for (InnerElementInt transferModel : transferModels) {
                    ttransferModels.add(TransferModel.fromId(transferModel.getValue()));
                }
            }
            return ttransferModels;
        }

        public List<ShippingGroup> getShippingGroups() {
            if (tshippingGroups == null) {
                tshippingGroups = new ArrayList<>();
                for (InnerElementInt shippingGroup : shippingGroups) {
                    tshippingGroups.add(ShippingGroup.fromId(shippingGroup.getValue()));
                }
            }
            return tshippingGroups;
        }

        /**
         * Builds the enum list once, under the instance lock. Ids that DeliveryType.fromId cannot
         * resolve are left out, so the list can be shorter than the stored ids.
         */
        public synchronized List<DeliveryType> getDeliveryTypes() {
            if (tdeliveryTypes == null) {
                tdeliveryTypes = new ArrayList<>();
                for (InnerElementInt deliveryType : deliveryTypes) {
                    DeliveryType type = DeliveryType.fromId(deliveryType.getValue());
                    if (type != null) {
                        tdeliveryTypes.add(type);
                    }
                }
            }
            return tdeliveryTypes;
        }

        /**
         * Returns the deactivated ids as strings, rebuilt once from the element list after
         * deserialization.
         */
        public List<String> getDeactivatedArticles() {
            if (tdeactivatedArticles == null) {
                tdeactivatedArticles = new ArrayList<>();
                for (InnerElementString artId : deactivatedArticles) {
                    tdeactivatedArticles.add(artId.getValue());
                }
            }
            return tdeactivatedArticles;
        }

        public int getKeyaccount() {
            return keyaccount;
        }

        public String getServerUrl() {
            return serverUrl;
        }


    }

}
