/*
 * Gives access to one loaded set of resources: the providers for templates, services, address
 * layouts, construction manuals, gift shop data, layouts, backgrounds, translations, keyaccount
 * groups and articles, plus the locale, the underlying data source and a data source pool.
 */
package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.resources.shop.ShopArticleDataProvider;

import java.util.Locale;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;

public interface CWResources {

    TemplateProvider getTemplateProvider();

    ServiceProvider getServiceProvider();

    AddressLayoutProvider getAddressLayoutProvider();

    ConstructionManualsProvider getConstructionManualsProvider();

    /**
     * The gift shop data
     */
    public ShopArticleDataProvider getGiftDataProvider();

    public LayoutProvider getLayoutProvider();

    Locale getLocale();

    public BackgroundProvider getBackgroundProvider();

    public TranslationProvider getTranslationProvider();

    KeyaccountGroupProvider getKeyaccountGroupProvider();

    public ArticleProvider getArticleProvider();

    /**
     * CWFonts lists and reads the font files from this data source, under the fonts path.
     */
    DataSource getResources();

    DataSourcePool getVFSPool();

    /**
     * This is the only getter that can throw InterruptedException, so callers must handle an
     * interrupt while the manager is being obtained.
     */
    public DLCManager getDlcManager() throws InterruptedException;
}
