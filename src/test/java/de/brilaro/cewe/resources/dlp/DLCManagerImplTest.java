package de.brilaro.cewe.resources.dlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.obberix.dlp.DLPServer;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.ds.onlineassets.CWClient;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.datasource.DS;
import std.datasource.abstractions.dao.Path;

/**
 * A design is downloaded from the design service once, unpacked into the manager's folder and
 * handed out as a design definition whose files the app reads; later requests are answered
 * locally, an unknown design fails. A design style is read from its download and listed with its
 * meta information among the locally present styles.
 */
@RunWith(RobolectricTestRunner.class)
public class DLCManagerImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void designIsDownloadedOnceAndRead() throws Exception {
        try (DLPServer server = new DLPServer(new File("stubs/servers/de/obberix/dlp/data"))) {
            CWClient client = new CWClient(1, 1000000, "de", 0, null);
            client.setAlternateAPILink(server.getApiUrl());
            DLCManagerImpl dlc = new DLCManagerImpl(tmp.newFolder("dlc"), null, null, client);
            assertFalse(dlc.isDesignPresentLocally("3101"));

            DesignDefinition design = dlc.getDesign("3101").await().get();
            assertEquals(3101, design.getDesignElementId());
            assertTrue(dlc.isDesignPresentLocally("3101"));
            assertTrue(DS.get(design.getDesignDataSource(), Path.createChild(design.getDesignPath(), "3101", "template.xml")).isOk());

            int served = server.requests.size();
            dlc.getDesign("3101").await().get();
            assertEquals(served, server.requests.size());

            assertTrue(dlc.getDesign("9999").await().hasErr());
            assertFalse(dlc.isDesignPresentLocally("9999"));
        }
    }

    @Test
    public void designStyleIsDownloadedAndListedLocally() throws Exception {
        try (DLPServer server = new DLPServer(new File("stubs/servers/de/obberix/dlp/data"))) {
            CWClient client = new CWClient(1, 1000000, "de", 0, null);
            client.setAlternateAPILink(server.getApiUrl());
            DLCManagerImpl dlc = new DLCManagerImpl(tmp.newFolder("dlc"), null, null, client);

            DesignStyleV2 style = dlc.getDesignStyle("3001");
            assertEquals("3001", style.getDesignElementId());
            assertEquals("Summer Journey", style.getDisplayName());
            assertTrue(dlc.isDesignStylePresentLocally("3001"));

            DLCManager.DesignStyleMeta[] present = dlc.getAllLocallyPresentDesignStyles();
            assertEquals(1, present.length);
            assertEquals("3001", present[0].getDesignElementId());
            assertEquals("Summer Journey", present[0].getName());

            assertTrue(dlc.removeDesignStyle("3001").isOk());
            assertFalse(dlc.isDesignStylePresentLocally("3001"));
        }
    }
}
