/*
 * Runs the download manager against a local stub server that serves files from a stub folder, with
 * a CWClient pointed at that server's URL. One test covers designs: the download, local reuse and
 * an unknown id. One covers a design style: its meta, its background previews and its removal. One
 * covers a font family: name lookup, unpacking into the resources and registration. Before each
 * test the proxy frontend is put on the standard message bus, and each test builds its own
 * temporary folders.
 */
package de.brilaro.cewe.resources.dlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.obberix.dlp.DLPServer;
import de.brilaro.cewe.resources.CWResourceFactoryFrontend;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.Version;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.fontsprovider.FontsProvider;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.datasource.DS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * A design is downloaded from the design service once, unpacked into the manager's folder and
 * handed out as a design definition whose files the app reads; later requests are answered
 * locally, an unknown design fails. A design style is read from its download and listed with its
 * meta information (with its previews, loaded in the background) among the locally present styles. A font family is unpacked into the fonts of
 * the resources and registered once.
 */
@RunWith(RobolectricTestRunner.class)
public class DLCManagerImplTest {
    /**
     * Each test gets fresh folders, so every "present locally" check starts out false.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Allows the factory's first deployment, as the splash screen does (the bus holds it weakly). */
    private final CWResourceFactoryFrontend frontend = (CWResourceFactoryFrontend) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {CWResourceFactoryFrontend.class}, (p, m, a) -> m.getName().equals("canDeploy") ? Boolean.TRUE : null);

    @Before
    public void registerTheFrontend() {
        // Runs before each test, so the bus already holds the frontend when a test creates its
        // CWResourcesFactory.
        MessageBusFactory.getStandardBus().registerServiceWeakly("ResFacProgress", CWResourceFactoryFrontend.class, frontend);
    }

    @Test
    public void designIsDownloadedOnceAndRead() throws Exception {
        // The resource database descriptor is assembled from the Version values.
        CWMResources.ResourceDatabase db = new CWMResources.ResourceDatabase(Version.getZipFilename(), Version.getDatabaseFilename(),
                Version.getDatabaseMD5(), Version.getDatabaseDownloadId(), Version.getDatabaseSize(), Version.getDatabaseCompressedSize());
        CWResourcesFactory resources = new CWResourcesFactory(tmp.newFolder("res"), db);
        // Try-with-resources closes the stub server, and the finally block destroys the resources
        // even when an assertion fails.
        try (DLPServer server = new DLPServer(new File("stubs/servers/de/obberix/dlp/data"))) {
            CWClient client = new CWClient(1, 1000000, "de", 0, null);
            // Sends the client's API requests to the stub server instead of its default address.
            client.setAlternateAPILink(server.getApiUrl());
            DLCManagerImpl dlc = new DLCManagerImpl(tmp.newFolder("dlc"), resources, null, client);
            assertFalse(dlc.isDesignPresentLocally("3101"));

            // await().get() blocks until the download finishes and unwraps the result.
            DesignDefinition design = dlc.getDesign("3101").await().get();
            assertEquals(3101, design.getDesignElementId());
            assertTrue(dlc.isDesignPresentLocally("3101"));
            // The design's files are unpacked under its design path in a folder named by its id.
            assertTrue(DS.get(design.getDesignDataSource(), Path.createChild(design.getDesignPath(), "3101", "template.xml")).isOk());

            // The count of served requests is taken here; the second getDesign must add none,
            // which shows it was answered from the local copy.
            int served = server.requests.size();
            dlc.getDesign("3101").await().get();
            assertEquals(served, server.requests.size());

            // An id the stub server does not serve ends in an error result and leaves nothing
            // local behind.
            assertTrue(dlc.getDesign("9999").await().hasErr());
            assertFalse(dlc.isDesignPresentLocally("9999"));
        } finally {
            resources.destroy();
        }
    }

    @Test
    public void designStyleIsDownloadedAndListedLocally() throws Exception {
        try (DLPServer server = new DLPServer(new File("stubs/servers/de/obberix/dlp/data"))) {
            CWClient client = new CWClient(1, 1000000, "de", 0, null);
            client.setAlternateAPILink(server.getApiUrl());
            File dir = tmp.newFolder("dlc");
            // No resources and no font bindings are passed, since the style test uses neither.
            DLCManagerImpl dlc = new DLCManagerImpl(dir, null, null, client);

            DesignStyleV2 style = dlc.getDesignStyle("3001");
            assertEquals("3001", style.getDesignElementId());
            assertEquals("Summer Journey", style.getDisplayName());
            assertTrue(dlc.isDesignStylePresentLocally("3001"));

            // One entry is expected because the manager's folder is new and holds only style 3001.
            DLCManager.DesignStyleMeta[] present = dlc.getAllLocallyPresentDesignStyles();
            assertEquals(1, present.length);
            assertEquals("3001", present[0].getDesignElementId());
            assertEquals("Summer Journey", present[0].getName());

            // the previews load in the background and are noted in the style's meta information
            dlc.ensureDesignStylePreviews("3001");
            DLCManager.DesignStyleMeta meta = present[0];
            // The call above returns before the previews are in, so this loop polls up to 100
            // times at 100 ms (about ten seconds), re-reading the meta each round.
            for (int i = 0; i < 100 && meta.getStylePreviews().isEmpty(); i++) {
                Thread.sleep(100);
                meta = dlc.getAllLocallyPresentDesignStyles()[0];
            }
            // One preview list is expected for each of three orientations.
            assertEquals(3, meta.getStylePreviews().size());
            Id square = meta.getStylePreviews().get(DataSourceOnlineAssetsTransaction.PreviewOrientation.SQUARE).get(0);
            // The next-to-last segment of a preview id is the style id, and the file lies at
            // previews/SQUARE/<style id>/<last segment> under the manager's folder.
            assertEquals("3001", square.getSegment(square.getSegmentCount() - 2));
            assertTrue(new File(dir, "previews/SQUARE/3001/" + square.getLastSegment()).isFile());

            // Removal returns an ok result, and afterwards the style no longer counts as present.
            assertTrue(dlc.removeDesignStyle("3001").isOk());
            assertFalse(dlc.isDesignStylePresentLocally("3001"));
        }
    }

    @Test
    public void fontIsDownloadedIntoTheResourcesAndRegistered() throws Exception {
        CWMResources.ResourceDatabase db = new CWMResources.ResourceDatabase(Version.getZipFilename(), Version.getDatabaseFilename(),
                Version.getDatabaseMD5(), Version.getDatabaseDownloadId(), Version.getDatabaseSize(), Version.getDatabaseCompressedSize());
        CWResourcesFactory resources = new CWResourcesFactory(tmp.newFolder("res"), db);
        try (DLPServer server = new DLPServer(new File("stubs/servers/de/obberix/dlp/data"))) {
            CWClient client = new CWClient(1, 1000000, "de", 0, null);
            client.setAlternateAPILink(server.getApiUrl());
            List<String> registered = new ArrayList<>();
            // These bindings record each family passed to addFontFamily and ignore single fonts,
            // so the list counts registrations.
            DLCManagerImpl dlc = new DLCManagerImpl(tmp.newFolder("dlc"), resources, new DLCManagerImpl.FontManagerBindings() {
                @Override
                public void addFontFamily(String family, CWResources res) {
                    registered.add(family);
                }

                @Override
                public void addFont(FontsProvider.FontDefinition fontDefinition, CWResources res) {
                }
            }, client);

            // A styled name is mapped to its family, "DejaVu Sans ExtraLight" to "DejaVu Sans"; a
            // name not offered for download gives an error.
            assertEquals("DejaVu Sans", dlc.getFontNameForDownload("DejaVu Sans ExtraLight").get());
            assertTrue(dlc.getFontNameForDownload("Comic").hasErr());
            assertFalse(dlc.isFontPresentLocally("DejaVu Sans"));

            // ensureFont must unpack the family under fonts/<family> in the resources' data source
            // and register it exactly once.
            assertTrue(dlc.ensureFont("DejaVu Sans").await().isOk());
            assertEquals(Collections.singletonList("DejaVu Sans"), registered);
            assertTrue(DS.get(resources.getResources(), Path.create("fonts", "DejaVu Sans", "ExtraLight.ttf")).isOk());
            assertTrue(dlc.isFontPresentLocally("DejaVu Sans"));

            // present: not downloaded or registered again
            dlc.ensureFont("DejaVu Sans").await().get();
            // The list still has one entry after the second ensureFont, so a present font is
            // neither fetched nor registered again.
            assertEquals(1, registered.size());
        } finally {
            resources.destroy();
        }
    }
}
