package de.brilaro.cewe.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.app.CWConfigTestImpl;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.server.XtciServer;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The resource database that ships with the app (described by Version) is deployed and opened by
 * the factory; after the refresh from the order service replacement the providers answer the
 * articles of a product.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void databaseOpensAndAnswersArticlesAfterTheRefresh() throws Exception {
        CWMResources.ResourceDatabase db = new CWMResources.ResourceDatabase(Version.getZipFilename(), Version.getDatabaseFilename(),
                Version.getDatabaseMD5(), Version.getDatabaseDownloadId(), Version.getDatabaseSize(), Version.getDatabaseCompressedSize());
        CWResourcesFactory factory = new CWResourcesFactory(tmp.newFolder("res"), db);
        XtciServer server = new XtciServer().start();
        try {
            ImplArticleProvider articles = (ImplArticleProvider) factory.getArticleProvider();
            assertEquals(Arrays.asList(1201, 3301, 5001, 6812, 7026, 8838), sorted(articles.getSupportedArticleIds()));
            assertEquals(Locale.GERMANY, factory.getKeyaccountGroupProvider().getEntry("multicustomer", Locale.GERMANY).getLocale());

            CWCXTCIService settings = new CWCXTCIService(new CWConfigTestImpl());
            settings.setXTCIServerData(XTCIServerData.create(new URL(server.controllerUrl()), new URL(server.dtdUrl())));
            settings.setKeyaccount(6822);
            settings.setClientId(55);
            settings.setClientName("test");
            settings.setClientVersion("1.0");
            XTCIService xtci = new XTCIService(new XTCIImpl(), settings.getXTCIServerData(), settings.getXTCIClientData(), null, null);
            articles.setXTCI(new CWMXTCIService(tmp.newFolder("xtci")) {
                @Override
                public XTCIService getXTCI() {
                    return xtci;
                }
            });
            try (Connection connection = factory.getConnectionPool().getConnection()) {
                articles.update(connection, xtci, DiscountType.all());
            }

            assertEquals(Collections.singletonList(6812), articles.getArticles(ArticleCategory.Photobook));
            assertEquals("Photo book A4", articles.getArticleById(6812).getName());
            assertTrue(articles.getArticleCategories(8838).contains(ArticleCategory.Postcards));
        } finally {
            server.stop();
            factory.destroy();
        }
    }

    private static java.util.List<Integer> sorted(java.util.List<Integer> ids) {
        java.util.List<Integer> res = new java.util.ArrayList<>(ids);
        Collections.sort(res);
        return res;
    }
}
