/*
 * Tests that the order-service server setting, stored as a configuration entry in the default
 * shared preferences, survives a round trip through SharedPreferencesConfig. A CWCXTCIService
 * first reports the live default. It then sees a newly set server even before the commit. After
 * the commit, the stored text contains that URL, and a second service object built on the same
 * config reads the URL back. A malformed stored value and a removed entry both make the getter
 * answer with the live server again.
 */
package de.brilaro.cewe.applib.core.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;

import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's settings (developer console, the start's server settings): entries of the app's
 * configuration as stored in the default preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesConfigTest {

    @Test
    public void aCommittedSettingIsKeptAndAResetOrABrokenValueFallsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init runs before getInstance, so the instance read next belongs to this test's
        // application.
        SharedPreferencesConfig.init(app);
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        CWCXTCIService xtci = new CWCXTCIService(config);
        // compared as text: URL.equals would resolve the host names
        String live = XTCIServerData.createLive().getUrl().toString();
        assertEquals("registered default", live, xtci.getXTCIServerData().getUrl().toString());

        URL local = new URL("http://127.0.0.1:8123/xtci/controller");
        xtci.setXTCIServerData(XTCIServerData.create(local, new URL("http://127.0.0.1:8123/xtci/dtd/")));
        // The new server is visible through the same service object before commit is called.
        assertEquals("seen before the commit", local.toString(), xtci.getXTCIServerData().getUrl().toString());
        config.commit();
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString(CWCXTCIService.XTCI_SERVER_URL, "");
        // The check uses contains rather than equals because the stored text wraps the URL in the
        // entry's XML.
        assertTrue("stored as the entry's XML: " + stored, stored.contains(local.toString()));
        // A fresh service object reads the URL again, so the value comes from the shared config
        // and not from the first object's own state.
        assertEquals("read back from the preferences", local.toString(), new CWCXTCIService(config).getXTCIServerData().getUrl().toString());

        // Writes a non-URL straight into the entry, bypassing setXTCIServerData, so the getter
        // must parse the value and reject it.
        config.getEntry(CWCXTCIService.XTCI_SERVER_URL).setValue("not a url");
        assertEquals("a broken value gives the live server", live, xtci.getXTCIServerData().getUrl().toString());

        config.remove(CWCXTCIService.XTCI_SERVER_URL);
        assertEquals("a reset returns the default", live, xtci.getXTCIServerData().getUrl().toString());
        // A fresh service object must not see the local server either, so the removal reached the
        // shared config.
        assertNotEquals(local.toString(), new CWCXTCIService(config).getXTCIServerData().getUrl().toString());
    }
}
