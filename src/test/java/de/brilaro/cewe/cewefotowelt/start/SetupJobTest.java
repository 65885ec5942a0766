package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.modules.CWMFonts;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.xtci.CWCXTCIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The setup job: a first start runs the application's start-up modules to their end and completes
 * the setup on its own (key account and country stored), then shows the start screen.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SetupJobTest {

    @Test
    public void aFirstStartRunsEveryModuleAndCompletesTheSetup() throws Exception {
        assertFalse(Boolean.parseBoolean(SharedPreferencesConfig.getInstance().getEntry(CWMSetup.CWCSetup.SETUP_COMPLETE_FLAG).getValue()));
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            assertEquals("UIS_MainStart", host.state().getClass().getSimpleName());

            CFWModuleManager modules = AbsApplicationCewe.getInstance(RuntimeEnvironment.getApplication()).getCEWEModuleManager();
            for (String id : new String[] {CWMConfiguration.ID, CWMCustomization.ID, CWMFonts.ID, CWMSetup.ID, CWMCart.ID, CWMFinish.ID}) {
                assertTrue(id, modules.isModuleReady(id));
            }
            // the stored setup was missing before the start (the customization completed it from the resources), and is complete now
            SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
            assertTrue(Boolean.parseBoolean(config.getEntry(CWMSetup.CWCSetup.SETUP_COMPLETE_FLAG).getValue()));
            CWCXTCIService xtci = new CWCXTCIService(config);
            assertNotNull(xtci.getKeyaccount());
        } finally {
            host.stop();
        }
    }
}
