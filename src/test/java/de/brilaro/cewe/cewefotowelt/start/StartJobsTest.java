package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;



import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs of the app's shell from its start (see {@link AppHost}): the start screen and its tabs,
 * each class is one start of the app, in a process of its own.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartJobsTest {
    private static final long START_TIMEOUT = 300_000;

    /** Sets the configuration's developer mode (its default follows the build type) before the start. */
    private static void developmentMode(boolean on) {
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        // entry name of CWMConfiguration.PhotoworldConfiguration.DEVELOPMENT_MODE
        config.getEntry("DEVELOPMENT_MODE").setBoolean(on);
        config.commit();
    }

    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }

    @Test
    public void theStartScreenShowsTheProductsItsMoreTabAndTheCustomerServiceHotline() throws Exception {
        developmentMode(false);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            assertEquals("UIS_MainStart", stateName(host));
            host.find("Products");
            host.tap("More");
            host.settle(2000);
            host.find("Nothing more here yet");
            // the hotline of the order service's terms: phone with its hours, e-mail link
            host.tap("Customer service");
            host.settle(3000);
            host.find("+49 441 1234560");
            host.find("support@example.com");

        } finally {
            host.stop();
        }
    }
}
