/*
 * Module that keeps the local article database in step with the XTCI service. At creation it
 * gathers the factory's providers and the XTCI service into a Dependencies holder. That holder's
 * CacheValidationToken combines key account, locale, server URL, deactivated articles and
 * CACHE_VERSION. When the token reports a needed update, processUpdate runs in the foreground and
 * any failure aborts creation as critical; otherwise it runs as a background task followed by a
 * configuration commit. processUpdate rebuilds article data when the token or the ordering details
 * require it, then refreshes address layouts, session parameters and shop data. Construction
 * manuals are preloaded on a forked thread in both cases.
 */
package de.brilaro.cewe.resources.module;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ImplConstructionManuals;
import de.brilaro.cewe.resources.shop.ShopArticleDataProvider;
import de.brilaro.cewe.resources.shop.resources.ShopResourcesProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.Language;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.jdbc.ConnectionPool;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;

import java.io.IOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.CacheValidationToken;

/**
 * Checks if the general DB has changed and if so updates the basic database.
 */
public class CWMResourcesUpdateXTCIData extends CWModule {
    /**
     * Appended last to the validation code built in Dependencies, so changing this value changes
     * that code.
     */
    public static String CACHE_VERSION = "1";

    public static final String ID        = "de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData";
    /**
     * Configuration key read from the article provider's configuration; when true,
     * PHOTO_BASE_PRICE joins the supported discount types.
     */
    public static final String APM2019_ENABLED = "APM2019_ENABLED";

    /**
     * Thread group for the forked address-layout tasks, created under the uppermost thread group
     * that ThreadUtils reports.
     */
    private ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), "xtci-update");


    public CWMResourcesUpdateXTCIData(ModuleDependency... dependencies) {
        // Resources, configuration and XTCI modules are required because cwModuleCreate looks up
        // CWMResources and CWMXTCIService, and the background path commits CWMConfiguration.
        super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMResources.ID), new
                ModuleDependency(CWMConfiguration.ID), new ModuleDependency(CWMXTCIService.ID)));
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) throws CriticalModuleException {
        final Dependencies d;
        // Building Dependencies can be interrupted, and an interruption here is treated as a
        // critical failure.
        try {
            d = new Dependencies(manager.getModule(CWMResources.class).getFactory(), manager.getModule(CWMXTCIService
                    .class));
        } catch (InterruptedException e) {
            throw new CriticalModuleException(e);
        }
        // A pending token update means the local data cannot be used as is, so the update blocks
        // creation. The connection is closed by try-with-resources before any error is wrapped.
        if (d.token.needsUpdate()) {
            try {
                // we need an up-to-date import here -> critical
                try (Connection connection = d.connectionPool.getConnection()) {
                    processUpdate(connection, d);
                }
            } catch (Exception e) {
                throw new CriticalModuleException("an update of the initial db was not possible", e);
            }
        } else {
            // it is ok to just run this in background
            manager.executeBackground("optional resource update", () -> {
                try (Connection connection = d.connectionPool.getConnection()) {
                    processUpdate(connection, d);
                }
                // Reached only when the background update did not throw, so a failed update leaves
                // the configuration uncommitted.
                manager.getModule(CWMConfiguration.class).commit();
                return null;
            });
        }

        // Runs on its own thread in either branch, so it may overlap the background update.
        // Failures are handed to Interrupt.rethrow and then logged, and never reach module
        // creation.
        Forked.forkRunIgnoreInterrupt(() -> {
            try {
                d.constructionManualsProvider.preloadProducts(new ImplConstructionManuals.PreloadProductsRequest(d
                        .articleProvider.getSupportedArticleIds()));
            } catch (Throwable throwable) {
                Interrupt.rethrow(throwable);
                Log.e(CWMResourcesUpdateXTCIData.class, throwable);
            }
        });
    }

    private void processUpdate(Connection connection, Dependencies d) throws Exception {
        //Get old OrderingDetails
        OrderingDetailsResponse oldOrdering = null;
        // A missing stored response leaves oldOrdering null, which forces the full rebuild below.
        try {
            oldOrdering = d.articleProvider.getOrderingDetailsResponse();
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(getClass()).error("No saved response found!");
        }

        // The fresh details are compared with the stored ones; if they match in important aspects,
        // they are saved in place of the stored response.
        OrderingDetailsResponse newOrdering = d.xtciService.getOrderingDetails();

        // if an update was requested or the ordering details have changed, we rebuild the database
        if (d.token.needsUpdate() || oldOrdering == null || !oldOrdering.getContent()
                .equalsInImportantAspects(newOrdering.getContent())) {
            //trigger the update/rebuild automatically
            //We reset the ReloadableResourceCache here aswell

            d.reloadableResourcesCache.resetCache();
            try {
                // The reloadable resource cache is reset before the rebuild; if the commit fails,
                // the failure is only logged and the rebuild still goes ahead.
                d.reloadableResourcesCache.commit();
            } catch (IOException e) {
                LoggerFactory.getLogger(getClass()).error("Could not commit reloadable resource cache!", e);
            }

            LoggerFactory.getLogger(CWMResourcesUpdateXTCIData.class).info("orderingdetails has changed, rebuilding");
            // Full article rebuild using the discount types chosen in Dependencies.
            d.articleProvider.update(connection, d.xtciService, d.supportedDiscountTypes);
            // Address layouts are reset only when the token asked for the update, not when just
            // the ordering details differed.
            if(d.token.needsUpdate()) {
                d.addressLayoutProvider.reset();
            }
            // The token's cache is refreshed after a rebuild, and the result is only passed to
            // logErr rather than checked.
            d.token.updateCache().logErr();
        } else {
            // no rebuild needed, only the stored ordering details are updated
            LoggerFactory.getLogger(CWMResourcesUpdateXTCIData.class).info("orderingdetails has not changed since last check, no rebuild needed");
            d.articleProvider.updateOrderingDetails(connection,newOrdering);
        }

        // Reinitialize address layout provider
        updateAddressLayouts(d.addressLayoutProvider, d.xtciService);
        // Unlike updateAddressLayouts, which waits for its task, this forks and returns at once.
        setXTCIAddressParameters(d.addressLayoutProvider, d.xtciService);

        // Failures here, apart from interruption, are swallowed inside updateShopSystemData, so
        // they do not undo the work above.
        updateShopSystemData(connection, d);
    }

    private void setXTCIAddressParameters(AddressLayoutProvider addressLayoutProvider, XTCIService xtciService) {
        // The caller does not wait for this task. Any exception, including an empty country or
        // language list, is only logged.
        Forked.forkInto(mThreads, () -> {
            try {
                OrderingDetailsResponse details = xtciService.getOrderingDetails();
                // The locale is built from the first language and first country of the ordering
                // details. Its country code then selects the BILLING_PRIVATE layout for this key
                // account.
                Country country = details.getContent().getCountries().getCountries().get(0);
                Language language = details.getContent().getLanguages().getLanguages().get(0);
                Locale locale = new Locale(language.getId(), country.getId());
                int keyaccountId = xtciService.getClientData().getKeyaccountId();
                // The XTCI flags of the chosen layout become the session creation arguments.
                xtciService.updateSessionCreationArgs(Arrays.asList(addressLayoutProvider.getAddressLayout
                        (AddressLayoutProvider.LayoutType.BILLING_PRIVATE, locale.getCountry(), keyaccountId).gatherXTCIFlags()));

            } catch (Exception e) {
                Log.e(CWMResourcesUpdateXTCIData.class, "setXTCIAddressParameters failed", e);

            }
        });
    }

    private void updateAddressLayouts(AddressLayoutProvider addressLayoutProvider, XTCIService xtciService) throws
            IOException {
        // The update runs on a forked thread, but this method blocks on the condition until the
        // task signals, so it behaves synchronously. The finally block ensures the signal is sent
        // even when the task throws.
        final SimpleCondition cond = new SimpleCondition();

        AtomicReference<Exception> err = new AtomicReference<>();

        Forked.forkInto(mThreads, () -> {
            try {
                addressLayoutProvider.updateFromXTCI(xtciService);
            } catch (InterruptedException e) {
                // ignore
            } catch (IOException e) {
                Log.e(CWMResourcesUpdateXTCIData.class, "updateAddressLayouts failed", e);
                // IOException is passed back to the calling thread through err. An
                // InterruptedException leaves err empty, so the caller returns normally.
                err.set(e);
            } finally {
                cond.signal();
            }
        });

        // Waits without reacting to interruption of the calling thread.
        cond.awaitUninterruptibly();
        if(err.get() != null) {
            // Only IOExceptions are ever stored in err, so this cast cannot fail.
            throw (IOException)err.get();
        }
    }



    private void updateShopSystemData(Connection connection, Dependencies d) throws InterruptedException {
        try {
            // Every TransferModel constant is passed, not a subset.
            List<TransferModel> transfermodels = Collections.unmodifiableList(Arrays.asList(TransferModel.values()));
            ShopArticleDataProvider.UpdateResult updateResult = d.shopArticleDataProvider.updateFromXTCI(d
                    .xtciService, d.supportedDiscountTypes, transfermodels);
            // Article data is updated for the shop's current and removed article ids taken from
            // the update result.
            d.articleProvider.giftShopUpdateSpecificArticles(connection, d.xtciService, d
                    .supportedDiscountTypes, updateResult.getCurrentArticleIds(), updateResult
                    .getRemovedArticleIds());
            d.constructionManualsProvider.preloadProducts(new ImplConstructionManuals.PreloadProductsRequest(updateResult
                    .getCurrentArticleIds()));
            // The shop resource cache update runs on its own thread, so its errors never reach the
            // catch below.
            Forked.forkRunIgnoreInterrupt(() -> {
                new ShopResourcesProvider(d.dlcManager).updateCache(updateResult);
            });
        } catch (Throwable e) {
            // The throwable goes to Interrupt.rethrow first; any other failure is logged at info
            // level, and the rest of the shop update is skipped.
            Interrupt.rethrow(e);
            // ignore the failed update
            Logger logger = LoggerFactory.getLogger(getClass());
            logger.info("Failed to update ShopSystem Data", e);
        }
    }

    /**
     * Feeds each string to one hash calculator in list order. It is used for the
     * deactivated-article part of the validation code.
     */
    private static String calcHashFromList(List<String> strings) {
        HashCalculator c = Objects.getHashCalculator();
        for(String s : strings) {
            c.update(s);
        }
        return c.getHash();
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {

    }

    /**
     * Built once per module creation; holds the providers and services processUpdate needs, plus
     * the chosen discount types and the validation token.
     */
    static class Dependencies {
        ConnectionPool connectionPool;
        ImplArticleProvider articleProvider;
        AddressLayoutProvider addressLayoutProvider;
        ShopArticleDataProvider shopArticleDataProvider;
        ConstructionManualsProvider constructionManualsProvider;
        XTCIService xtciService;
        DLCManager dlcManager;
        ReloadableResourcesCache reloadableResourcesCache;
        List<DiscountType> supportedDiscountTypes;
        CacheValidationToken token;

        public Dependencies(CWResourcesFactory factory, CWMXTCIService xtciService) throws InterruptedException {
            connectionPool = factory.getConnectionPool();
            // The cast requires the factory's article provider to be an ImplArticleProvider; any
            // other implementation fails here with ClassCastException.
            articleProvider = (ImplArticleProvider) factory.getArticleProvider();
            addressLayoutProvider = factory.getAddressLayoutProvider();
            shopArticleDataProvider = factory.getGiftDataProvider();
            constructionManualsProvider = factory.getConstructionManualsProvider();
            this.xtciService = xtciService.getXTCI();
            this.dlcManager = factory.getDlcManager();
            this.reloadableResourcesCache = xtciService.getReloadableResourceCache();

            // When APM2019_ENABLED is true, PHOTO_BASE_PRICE is added to the four discount types
            // used otherwise.
            if(articleProvider.getConfiguration().getEntry(APM2019_ENABLED).getBoolean()) {
                supportedDiscountTypes = Arrays.asList
                        (
                                DiscountType.QUANTITY,
                                DiscountType.QUANTITY_FOR_TRANSFER,
                                DiscountType.INHERITED_FOR_ADDONS,
                                DiscountType.THRESHOLD_FOR_TRANSFER,
                                DiscountType.PHOTO_BASE_PRICE
                        );

            } else {
                supportedDiscountTypes = Arrays.asList
                        (
                                DiscountType.QUANTITY,
                                DiscountType.QUANTITY_FOR_TRANSFER,
                                DiscountType.INHERITED_FOR_ADDONS,
                                DiscountType.THRESHOLD_FOR_TRANSFER
                        );
            }

            token = new CacheValidationToken();
            // Fixed path under this module's ID, so the token refers to the same stored entry on
            // every start.
            token.setPath(Path.create("cw", CWMResourcesUpdateXTCIData.ID,"articleDbCacheAuthentication"));
            // The int key account id followed by Strings gives string concatenation. For example,
            // 42, "de_DE", the server URL, the deactivated-articles hash and "1" join into one
            // code. A change in any part changes the code.
            token.setValidationCode(this.xtciService.getClientData().getKeyaccountId()+this.xtciService.getClientData().getLocale().toString()+this.xtciService.getServerData().getUrl().toString()+calcHashFromList(ImplArticleProvider.fetchDeactivatedArticles(articleProvider.getConfiguration()))+CACHE_VERSION);
            // The force-update flag is set whenever the address layout provider reports itself as
            // not valid.
            token.setForceUpdate(!addressLayoutProvider.isValid());
        }
    }
}
