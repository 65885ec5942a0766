package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The update check of the start screen from the app's start (see {@link AppHost}): the download
 * host's file names the app's own version, so nothing shows; the test file (the configuration's
 * switch of the developer console) names a higher version for this device, so the update dialog
 * shows (UpdateCheckNewVersionJobTest).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class UpdateCheckJobTest {
    static final String UPDATE_MESSAGE = "A new version of the app is available.";

    @Test
    public void theAppsOwnVersionShowsNoUpdateDialog() throws Exception {
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        // entry name of CWCCustomization.USE_TEST_VERSION_CHECK: the download host's file
        config.getEntry("USE_TEST_VERSION_CHECK").setBoolean(false);
        config.commit();
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            assertEquals("UIS_MainStart", host.state().getClass().getSimpleName());
            // the start screen's check asks the download host
            ProductFlows.waitUntil(host, "no version check", () -> !host.versionCheck.requests.isEmpty());
            host.settle(3000); // its answer handled: a dialog would show
            assertEquals("[downloads.example/mobile/mps/AndroidDB/mps3.x/res/api/app_version_check.json 200]",
                    host.versionCheck.requests.toString());
            assertFalse(host.describe(), host.shown(UPDATE_MESSAGE));
        } finally {
            host.stop();
        }
    }
}
