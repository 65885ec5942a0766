package de.brilaro.cewe.applib.core.ui.task.locfinder;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.app.CWConfigTestImpl;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.cewe.xtci.server.XtciServer;

import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Store finder: the stores near a place, as the location finder queries them from the order
 * service (the replacement server on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationQueryTest {
    private XtciServer server;
    private CWCXTCIService settings;

    @Before
    public void start() throws Exception {
        server = new XtciServer().start();
        settings = new CWCXTCIService(new CWConfigTestImpl());
        settings.setXTCIServerData(XTCIServerData.create(new URL(server.controllerUrl()), new URL(server.dtdUrl())));
        settings.setKeyaccount(6822);
        settings.setClientId(55);
        settings.setClientName("test");
        settings.setClientVersion("1.0");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void storesNearAPlaceAreListedWithinTheSearchRange() throws Exception {
        // Oldenburg: its own store is in range; Bremen (about 40 km) and Hamburg are not.
        List<? extends StoreLocation> near = LocationQuery.queryStores(settings).execute(53.14, 8.21);
        assertEquals(1, near.size());
        assertEquals("Photo Shop Central", near.get(0).getName().getValue());

        // Far from every store: nothing is listed.
        assertEquals(0, LocationQuery.queryStores(settings).execute(52.5, 7.0).size());
    }
}
